/*
 * Lets the user write and submit feedback and shows the earlier feedback list. onCreate gets a
 * FeedbackViewModel and observes its loading, messageRes and feedbacks LiveData. It then sets
 * loading to 0 and queues a FeedbackCallback fetch with the model. The submit button queues a
 * FeedbackSubmitRequest with the text and closes the screen. Back and toolbar navigation ask for
 * confirmation while text is entered.
 */
package com.velnoza.app.feedback

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.lib.core.R
import app.core.api.HttpRequests
import app.core.common.showDialog
import app.feedback.ui.FeedbackAdapter
import app.feedback.ui.FeedbackCallback
import app.feedback.ui.FeedbackSubmitRequest
import app.feedback.ui.FeedbackViewModel
import app.ui.ConfirmDialog
import app.pay.base.createButtonBackground
import app.ui.ToolbarActivity

import kotlinx.android.synthetic.main.iosaber_activity_feedback.*

class FeedbackActivity : ToolbarActivity() {
    // Builds an explicit intent with no extras, so callers need only a context to start the
    // screen.
    companion object {
        @JvmStatic
        fun newIntent(context: Context): Intent {
            return Intent(context, FeedbackActivity::class.java)
        }
    }

    override fun getToolbarColor(): Int {
        return R.color.velnoza_primary
    }

    override val toolbar: Toolbar
        get() = velnozaToolbar

    @StringRes
    override fun getTitleRes(): Int {
        return R.string.velnoza_feedback
    }

    // Sends the toolbar's up button through onBackPressed, so it gets the same unsaved-text
    // confirmation.
    override fun onNavigationClick() {
        onBackPressed()
    }

    override fun onBackPressed() {
        // Any entered text, even spaces, brings up the dialog. Only the positive button's override
        // finishes the activity.
        if (editText.text.length > 0) {
            val dialog = ConfirmDialog.newInstance(
                    message = getString(R.string.velnoza_feedback_exit_confirm)).apply {
                listener = object : ConfirmDialog.ButtonAdapter() {
                    override fun onPositive() {
                        finish()
                    }
                }
            }
            // shows the dialog with the default tag
            dialog.showDialog(supportFragmentManager)
        } else {
            // With empty text, the default back handling runs without a prompt.
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.velnoza_activity_feedback)
        submit.background = createButtonBackground(this, R.color.velnoza_primary, R.color.velnoza_primary_dark)
        val model = ViewModelProviders.of(this).get(FeedbackViewModel::class.java)
        // Kind 0 shows the progress dialog when loading is 0 and dismisses it otherwise. Kind 1
        // toasts the string resource posted to messageRes.
        model.loading.observe(this, FeedbackObserver(0, this))
        model.messageRes.observe(this, FeedbackObserver(1, this))
        // Each new list rebuilds the layout manager and adapter, so the whole list is replaced
        // rather than updated in place.
        model.feedbacks.observe(this, Observer { feedbacks ->
            feedbackList.apply {
                layoutManager = LinearLayoutManager(this@FeedbackActivity).apply {
                    orientation = RecyclerView.VERTICAL
                }
                itemAnimator?.apply {
                    // A zero change duration turns off the change animation when items are
                    // rebound.
                    changeDuration = 0
                }
                adapter = FeedbackAdapter(feedbacks)
            }
        })
        // Setting loading to 0 before queuing the fetch makes the observer show the progress
        // dialog at once.
        model.loading.value = 0
        HttpRequests.enqueueDefault(FeedbackCallback(model))
        submit.setOnClickListener { _ ->
            var finish = true
            val feedback = editText.text.toString()
            // Empty text only posts a warning toast and keeps the screen open.
            if (feedback.isEmpty()) {
                model.messageRes.value = R.string.velnoza_feedback_empty
                finish = false
            } else {
                HttpRequests.enqueueFunc(func = FeedbackSubmitRequest(model, feedback))
                // The success message is posted right after queuing, before the request's outcome
                // is known.
                model.messageRes.value = R.string.velnoza_feedback_successful
            }
            if (finish) {
                // Reached only for non-empty text, so the screen closes while the submit request
                // may still be running.
                this@FeedbackActivity.finish()
            }
        }
    }
}
