/*
 * Holds one payment list item view and computes the pixel sizes for 1 dp and 2 dp once from its
 * resources, so binding code doesn't convert them again.
 */
package app.pay.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.pay.base.dp2px

class PayItemViewHolder(val view:View): RecyclerView.ViewHolder(view) {
    val oneDp = dp2px(view.resources,1f)
    val twoDp = dp2px(view.resources,2f)
}
