/*
 * Forwards a row tap to selectItem with the position captured at bind time.
 */
package app.pay.ui

import android.view.View

class ProductItemClickHandler(
    private val adapter: ProductAdapter, holder: PayItemViewHolder,
    private val position: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
            adapter.selectItem(position)
    }
}
