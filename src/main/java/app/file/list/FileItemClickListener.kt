/*
 * Passes the file at its stored position to the adapter's listener, if one is set.
 */
package app.file.list

import android.view.View

class FileItemClickListener(private val adapter: FileAdapter, private val position: Int) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.listener?.onFileClick(adapter.files[position])
    }
}
