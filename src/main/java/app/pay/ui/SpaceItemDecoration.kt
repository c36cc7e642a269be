/*
 * Gives every item in a RecyclerView spaceRight pixels on its right and spaceBottom pixels below
 * it, with no left or top offset, so the last column and row get the gap too.
 */
package app.pay.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpaceItemDecoration(val spaceRight: Int,val spaceBottom: Int)
    : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, spaceRight, spaceBottom)
    }
}
