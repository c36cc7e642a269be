/*
 * Shows files in a RecyclerView: a swappable factory builds the row holders, and each row's click
 * goes to an optional listener. Callers edit files directly and must notify the adapter.
 */
package app.file.list

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.io.File

class FileAdapter(var vhFactory: ViewHolderFactory) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface ViewHolderFactory {
        fun create(parent: ViewGroup, viewType: Int): FileViewHolder
    }

    val files: MutableList<File> = arrayListOf()
    var listener: OnFileClickListener? = null

    abstract class FileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        abstract fun bind(file: File)

    }

    /**
     * Every holder must be a FileViewHolder from the factory; the click listener is replaced on
     * each bind so it carries that row's current position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as FileViewHolder).bind(files[position]).also {
            holder.itemView.setOnClickListener(FileItemClickListener(this, position))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder =
        vhFactory.create(parent, viewType)

    override fun getItemCount(): Int = files.size

    interface OnFileClickListener {
        fun onFileClick(file: File)
    }
}
