/*
 * Pairs one feedback text with its reply text as a value.
 */
package com.velnoza.app.feedback

data class Feedback(
        val feedback: String,
        val reply: String
)
