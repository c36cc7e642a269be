/*
 * Shows a fixed list of Feedback entries in a RecyclerView, using one FeedbackItemView built in
 * code for each row, with no inflation.
 */
package app.feedback.ui

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velnoza.app.feedback.Feedback

class FeedbackAdapter(private val feedbacks: List<Feedback>) :
    RecyclerView.Adapter<FeedbackViewHolder>() {

    override fun getItemCount(): Int {
        return feedbacks.size
    }

    /**
     * A recycled row is rebound by overwriting both of its texts through set, so no earlier
     * entry's text survives.
     */
    override fun onBindViewHolder(holder: FeedbackViewHolder, position: Int) {
        val feedback = feedbacks[position]
        holder.feedbackView.set(feedback)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedbackViewHolder {
        val feedbackView = FeedbackItemView(parent.context)
        return FeedbackViewHolder(feedbackView)
    }
}
