/*
 * Fills a compact list row with just the file name and a leading icon: the folder icon for
 * directories, otherwise one chosen by extension.
 */
package app.file.list

import android.view.View
import android.widget.TextView
import app.util.FileIcons
import com.velnoza.rocket.R
import java.io.File

class SimpleViewHolder(itemView: View) : FileAdapter.FileViewHolder(itemView) {
    override fun bind(file: File) {
        itemView.findViewById<TextView>(R.id.title).text = file.name
        val resId =
            if (file.isDirectory) R.drawable.directory else FileIcons.getIconResId(file.extension)
        itemView.findViewById<TextView>(R.id.title).setCompoundDrawablesWithIntrinsicBounds(
            resId,
            0,
            0,
            0
        )
    }
}
