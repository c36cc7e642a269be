/*
 * Wraps a single reply count as an immutable data value.
 */
package com.velnoza.app.feedback

data class FeedbackReply(
        val replyCount: Int
)
