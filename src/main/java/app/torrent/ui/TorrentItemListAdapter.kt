/*
 * Shows a fixed list of torrent items as rows with a check icon and keeps the selection in two
 * lists, which the click listener and the bulk methods update. Binding checks membership in
 * selectedItems to pick the icon, so every change must be followed by a notify call before rows
 * redraw. Both lists start empty.
 */
package app.torrent.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.magnet.TorrentItem
import com.velnoza.rocket.R

class TorrentItemListAdapter(val itemList: List<TorrentItem>) : RecyclerView.Adapter<ItemViewHolder>() {

    /**
     * Membership uses TorrentItem equality, so equal items share one selection state.
     */
    val selectedItems = arrayListOf<TorrentItem>()

    val unselectedItems = arrayListOf<TorrentItem>()

    interface SelectionListener {

        fun onSelectionChanged(selected: List<TorrentItem>)
    }

    var listener: SelectionListener? = null

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = itemList[position]
        // Each bind attaches a fresh listener that captures this row's position for
        // notifyItemChanged.
        holder.view.setOnClickListener(ItemClickListener(this, item, position))
        val isSelected = selectedItems.contains(item)
        holder.view.findViewById<TextView>(R.id.title).text = item.fileName
        holder.view.findViewById<TextView>(R.id.size).text = item.fileSize
        if (isSelected) {
            holder.view.findViewById<ImageView>(R.id.check).setImageResource(R.drawable.select)
        } else {
            holder.view.findViewById<ImageView>(R.id.check).setImageResource(R.drawable.unselect)
        }
    }

    fun deselectAll() {
        selectedItems.clear()
        unselectedItems.clear()
        unselectedItems.addAll(itemList)
        listener?.onSelectionChanged(selectedItems.toList())
        // Any row's icon may change, so the whole list is refreshed.
        notifyDataSetChanged()
    }

    fun selectAll() {
        selectedItems.clear()
        selectedItems.addAll(itemList)
        unselectedItems.clear()
        listener?.onSelectionChanged(selectedItems.toList())
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.holder_item_selector, parent, false)
        return ItemViewHolder(view)
    }

    override fun getItemCount(): Int = itemList.size
}
