/*
 * Bundles a feedback reply, an announcement and app version data into one immutable value.
 */
package com.velnoza.app

import com.velnoza.app.announce.Announce
import com.velnoza.app.feedback.FeedbackReply
import com.velnoza.app.update.AppVersion

data class CommonInfo(
        val feedbackReply: FeedbackReply,
        val announce: Announce,
        val appVersion: AppVersion
)
