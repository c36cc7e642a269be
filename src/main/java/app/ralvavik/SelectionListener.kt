/*
 * Keeps the fragment's "all" button in step with the adapter's selection. On each change the
 * selected count is compared with torrentItems to choose the button text and click action. The
 * selection is then copied into fragment.selectedItems.
 */
package app.ralvavik

import androidx.recyclerview.widget.RecyclerView
import app.magnet.TorrentItem
import com.velnoza.rocket.R
import app.torrent.ui.TorrentItemListAdapter
import android.widget.Button

class SelectionListener(private val fragment: RalvaVikFragment) : TorrentItemListAdapter.SelectionListener {

    override fun onSelectionChanged(selectedItems: List<TorrentItem>) {
        val selectAll = fragment.requireView().findViewById<Button>(R.id.all)
        // Equal counts mean all are selected, so the button deselects; with an empty list, 0
        // equals 0 and this branch is taken too.
        if (selectedItems.size == fragment.torrentItems.size) {
            selectAll.setText(R.string.cancel_all)
            selectAll.setOnClickListener { selectAllClick(false) }
        } else {
            selectAll.setText(R.string.select_all)
            selectAll.setOnClickListener { selectAllClick(true) }
        }
        fragment.selectedItems = selectedItems
    }

    private fun selectAllClick(selected: Boolean) {
        val recyclerView = fragment.requireView().findViewById<RecyclerView>(R.id.itemListView)
        val adapter = recyclerView.adapter as TorrentItemListAdapter
        if (selected) adapter.selectAll() else adapter.deselectAll()
    }
}
