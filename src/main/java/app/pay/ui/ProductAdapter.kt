/*
 * Lists pay products with a title, a struck-through original price and a current price, and tracks
 * one selected row. A row tap goes through ProductItemClickHandler to selectItem, which rebinds
 * the old and new rows so their strokes change, then reports the product to clickListener.
 */
package app.pay.ui

import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.core.AppContext
import app.core.StringIds
import com.velnoza.app.pay.Product
import com.velnoza.rocket.R
import java.math.BigDecimal

/**
 * 商品列表适配器，选中的商品以描边高亮显示
 */
class ProductAdapter : RecyclerView.Adapter<PayItemViewHolder>() {

    var clickListener: ProductClickListener? = null

    val products = mutableListOf<Product>()

    /**
     * -1 means no row is selected, since no bound position can equal it.
     */
    var selectedPosition = -1

    override fun getItemCount(): Int {
        return products.size
    }

    override fun onBindViewHolder(holder: PayItemViewHolder, position: Int) {
        val product = this.products[position]

        val select = selectedPosition == position

        val title = holder.view.findViewById<TextView>(R.id.title)
        title.text = product.getSubject()

        val context = holder.view.context
        val originalPrice = holder.view.findViewById<TextView>(R.id.originalPrice)
        val currentPrice = holder.view.findViewById<TextView>(R.id.currentPrice)

        // Amounts pass through toString into BigDecimal and are divided by 100 for display, so an
        // amount of 1999 shows as "19.99". Dividing by 100 always gives an exact result, so divide
        // needs no rounding mode.
        val current = BigDecimal(product.getCurrentAmount().toString())
        val original = BigDecimal(product.getOriginalAmount().toString())

        val hundred = BigDecimal(100)

        val currentText = current.divide(hundred).toPlainString()
        val originalText = original.divide(hundred).toPlainString()

        originalPrice.text = context.getString(StringIds.velnoza_price, originalText)
        // The strike flag is OR'd in, which keeps the TextView's other paint flags.
        originalPrice.paintFlags = originalPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

        currentPrice.text = context.getString(StringIds.velnoza_price, currentText)

        val gd = GradientDrawable()
        gd.shape = GradientDrawable.RECTANGLE
        // A selected row gets the twoDp stroke in AppContext.primaryColor colour. Other rows get
        // the oneDp light grey stroke.
        gd.setStroke(if (select) holder.twoDp else holder.oneDp, if (select) AppContext.primaryColor else Color.argb(255, 221, 221, 221))

        holder.view.background = gd
        // The listener is rebuilt on every bind, so it carries the position this row was last
        // bound at.
        holder.view.setOnClickListener(ProductItemClickHandler(this, holder, position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PayItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val holderProductItem = inflater.inflate(R.layout.velnoza_holder_product_item, parent, false)
        return PayItemViewHolder(holderProductItem)
    }

    /**
     * Both notifyItemChanged calls are needed: the first clears the old stroke and the second
     * draws the new one. The listener is called only when position is below the list size.
     */
    fun selectItem(position: Int) {
        val pre = selectedPosition
        this.selectedPosition = position
        notifyItemChanged(pre)
        notifyItemChanged(this.selectedPosition)

        if (position < products.size) {
            clickListener?.onProductClick(products[position])
        }
    }

    interface ProductClickListener {
        fun onProductClick(product: Product)
    }

    /**
     * Every pair compares unequal, so a diff built from this callback treats each old row as
     * removed and each new row as inserted.
     */
    inner class ProductDiffCallback(
        private val oldList: List<Product>,
        private val newList: List<Product>
    ) : DiffUtil.Callback() {

        override fun getNewListSize() = newList.size
        override fun getOldListSize() = oldList.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return false
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return false
        }
    }
}
