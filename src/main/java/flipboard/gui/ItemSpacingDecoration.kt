package flipboard.gui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing for a horizontal row of items: [edgeSpacing] before the first item and after the last,
 * [itemSpacing] between neighbours. Right-to-left rows are mirrored.
 */
class ItemSpacingDecoration(
    private val edgeSpacing: Int,
    private val itemSpacing: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        val lastPosition = state.itemCount - 1
        val start = if (position == 0) edgeSpacing else itemSpacing / 2
        val end = if (position == lastPosition) edgeSpacing else itemSpacing - itemSpacing / 2
        if (parent.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            outRect.left = end
            outRect.right = start
        } else {
            outRect.left = start
            outRect.right = end
        }
    }
}
