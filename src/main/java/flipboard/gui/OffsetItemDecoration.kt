package flipboard.gui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts [topOffset] pixels of space above each of the first [count] items, so the start of the
 * list clears what is drawn over its top.
 */
class OffsetItemDecoration(private val count: Int, private val topOffset: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position in 0 until count) {
            outRect.top = topOffset
        }
    }
}
