package com.velnoza.app.feedback

import androidx.lifecycle.Observer
import app.core.common.showToastRes

/**
 * The kind picks the handling: 0 drives the progress dialog, 1 shows the value as a toast, and any
 * other kind throws on the first change.
 */
class FeedbackObserver<T>(
        private val kind: Int,
        private val activity: FeedbackActivity) : Observer<T> {
    override fun onChanged(value: T) {
        when (kind) {
            0 -> {
                // 0 means a request is still running
                if ((value as Int?) == 0) {
                    activity.showProgressDialog()
                } else {
                    activity.dismissProgressDialog()
                }
            }
            1 -> activity.showToastRes(value as Int)
            else -> throw NullPointerException()
        }
    }
}
