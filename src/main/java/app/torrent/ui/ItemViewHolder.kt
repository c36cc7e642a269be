/*
 * Plain RecyclerView holder exposing its root view for the adapter's lookups.
 */
package app.torrent.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ItemViewHolder(val view: View) : RecyclerView.ViewHolder(view)
