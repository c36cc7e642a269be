/*
 * On click, moves one item between the adapter's selected and unselected lists, reports a copy of
 * the selection to the listener, then redraws only that row.
 */
package app.torrent.ui

import android.view.View
import app.magnet.TorrentItem

class ItemClickListener(private val adapter: TorrentItemListAdapter, private val item: TorrentItem, private val position: Int): View.OnClickListener {

    override fun onClick(v: View?) {
        if (adapter.selectedItems.contains(item)) {
            adapter.selectedItems.remove(item)
            adapter.unselectedItems.add(item)
        } else {
            adapter.selectedItems.add(item)
            adapter.unselectedItems.remove(item)
        }
        adapter.listener?.onSelectionChanged(adapter.selectedItems.toList())
        adapter.notifyItemChanged(position)
    }
}
