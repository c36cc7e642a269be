/*
 * Fills a detailed list row with a file's name and formatted size, and puts a type icon at the
 * start of the title.
 */
package app.file.list

import android.view.View
import android.widget.TextView
import app.util.FileIcons
import base.ui.app.FileSizes
import com.velnoza.rocket.R
import java.io.File

class DetailedViewHolder(itemView: View) : FileAdapter.FileViewHolder(itemView) {
    override fun bind(file: File) {
        itemView.findViewById<TextView>(R.id.title).text = file.name
        itemView.findViewById<TextView>(R.id.fileSize).text = FileSizes.formatSize(file.length())

        // Directories get the folder icon; other files are looked up by their extension.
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
