/*
 * Row holder exposing its root view, which listeners use to reach a context.
 */
package app.download.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class TaskViewHolder(val view: View) : RecyclerView.ViewHolder(view)
