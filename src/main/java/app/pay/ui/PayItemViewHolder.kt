package app.pay.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class PayItemViewHolder(val view:View): RecyclerView.ViewHolder(view) {
    val oneDp = g.b.k.r.a(view.resources,1f)
    val twoDp = g.b.k.r.a(view.resources,2f)
}
