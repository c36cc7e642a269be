/*
 * Holds the row view typed as FeedbackItemView, so binding needs no cast.
 */
package app.feedback.ui

import androidx.recyclerview.widget.RecyclerView

class FeedbackViewHolder(val feedbackView: FeedbackItemView) :
    RecyclerView.ViewHolder(feedbackView)
