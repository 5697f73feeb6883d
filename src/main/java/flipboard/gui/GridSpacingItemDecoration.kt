/*
 * Gives grid items horizontal offsets so that the spacing between neighbouring columns adds up to
 * horizontalSpacing, with no outer edge at the start column, and a top gap for rows after the
 * first. Offsets come from the item's first and last span index. Start and end offsets swap when
 * the layout direction is RTL.
 */
package flipboard.gui

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ext.DimensionUtils

/**
 * Item decoration that specifies spacing between items in adjacent rows and columns of a GridLayoutManager.
 */
class GridSpacingItemDecoration(
    context: Context,
    private val spanCount: Int,
    private val horizontalSpacing: Int = DimensionUtils.dpToPx(context,2f),
    private val verticalSpacing: Int = DimensionUtils.dpToPx(context,2f)
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // left side has left * horizontalSpacing/spanCount
        // right side has horizontalSpacing - (right + 1) * horizontalSpacing/spanCount
        // direction will determine which side is included/excluded
        val currentPosition = parent.getChildAdapterPosition(view)
        val layoutManager = parent.layoutManager
        // Any other layout manager leaves outRect unchanged, so the item gets no spacing.
        val gridLayoutManager = if (layoutManager is GridLayoutManager) layoutManager else null
        if (gridLayoutManager != null) {
            val currentSpanIndex = gridLayoutManager.spanSizeLookup.getSpanIndex(currentPosition, spanCount)
            val currentSpanSize = gridLayoutManager.spanSizeLookup.getSpanSize(currentPosition)
            val left = currentSpanIndex % spanCount
            // An item covering spans 1 and 2 has index 1 and size 2, so its last span index is 2.
            val indexRightStart = currentSpanIndex + currentSpanSize - 1 // aka ending span index
            val right = indexRightStart % spanCount
            // Example with spanCount 3 and spacing 6. Span 0 gives left 0, right 4. Span 1 gives 2
            // and 2. Span 2 gives 4 and 0. Neighbours add up to 6 (4+2, 2+4), and the outer edges
            // get 0.
            val leftDelta = left * horizontalSpacing / spanCount
            val rightDelta = horizontalSpacing - (right + 1) * horizontalSpacing / spanCount
            val isRtl = parent.layoutDirection == View.LAYOUT_DIRECTION_RTL
            if (isRtl) {
                outRect.left = rightDelta
                outRect.right = leftDelta
            } else {
                outRect.left = leftDelta
                outRect.right = rightDelta
            }
            // In the first row an item's position equals its span index when earlier items take
            // one span each, so this is false there.
            val isNotTopRow = currentPosition > currentSpanIndex
            if (isNotTopRow) {
                outRect.top = verticalSpacing
            }
        }
    }
}
