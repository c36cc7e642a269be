/*
 * Builds one feedback row in code as a vertical stack of the question text, the reply text and a
 * thin divider, with 15dp side padding. The adapter creates it once per holder and refills it
 * through set on each bind.
 */
package app.feedback.ui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.velnoza.app.feedback.Feedback
import app.pay.base.createItemBackground
import app.pay.base.dp2px

class FeedbackItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    val questionView: TextView
    val replyView: TextView

    /**
     * Both texts are replaced on every call, so a recycled row never shows a previous entry's
     * question or reply.
     */
    fun set(feedback: Feedback) {
        questionView.text = feedback.feedback
        replyView.text = feedback.reply
    }

    /**
     * Both TextView vals are assigned only in this block. Views are added top to bottom in display
     * order, so the order of the addView calls sets the on-screen order.
     */
    init {
        orientation = VERTICAL
        val fifteenDp = dp2px(resources, 15f)
        setPadding(fifteenDp, 0, fifteenDp, 0)
        isClickable = true
        isFocusable = true
        setBackground(createItemBackground(Color.argb(255, 244, 244, 244)))
        questionView = TextView(context)
        questionView.setTextColor(Color.argb(255, 102, 102, 102))
        questionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        val questionParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        questionParams.setMargins(0, dp2px(resources, 10f), 0, 0)
        addView(questionView, questionParams)
        replyView = TextView(context)
        replyView.setTextColor(Color.argb(255, 85, 85, 85))
        replyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        val replyParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        replyParams.setMargins(0, dp2px(resources, 5f), 0, 0)
        addView(replyView, replyParams)
        // The divider is full width and 1dp high, placed 10dp below the reply to separate this row
        // from the next.
        val line = View(context)
        line.setBackgroundColor(Color.argb(255, 170, 170, 170))
        val oneDp = dp2px(resources, 1f)
        val lineParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, oneDp)
        lineParams.setMargins(0, dp2px(resources, 10f), 0, 0)
        addView(line, lineParams)
    }
}
