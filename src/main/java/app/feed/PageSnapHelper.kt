/*
 * Snaps a horizontally scrolling `LinearLayoutManager` list so that one item lines up with the
 * list's padded start edge. `findSnapView` picks the first visible item if its end is still past
 * half its width, and otherwise the next item. It returns null once the last item is fully
 * visible, so no snap happens at the end of the list. `calculateDistanceToFinalSnap` then returns
 * the horizontal gap between that item's decorated start and the padded start. Other layout
 * managers fall back to `LinearSnapHelper`, and vertical linear ones throw.
 */
package app.feed

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearSnapHelper

/**
 * Only horizontally scrolling lists are supported.
 */
class PageSnapHelper : LinearSnapHelper() {
    /**
     * Created on the first call and then reused for every later call, whichever layout manager is
     * passed.
     */
    private var verticalHelper: OrientationHelper? = null

    private fun getVerticalHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper {
        return verticalHelper ?: OrientationHelper.createHorizontalHelper(layoutManager)
                .also {
                    verticalHelper = it
                }
    }

    /**
     * A negative result means the view starts before the padded edge. For example, a decorated
     * start of -400 with no padding gives -400, so the list scrolls back by 400 px.
     */
    private fun distanceToStart(view: View?, helper: OrientationHelper): Int {
        return helper.getDecoratedStart(view) - helper.startAfterPadding
    }

    private fun findSnapView(layoutManager: RecyclerView.LayoutManager,
                             helper: OrientationHelper): View? {
        return if (layoutManager is LinearLayoutManager) {
            val firstVisibleIndex = layoutManager.findFirstVisibleItemPosition()
            val isLastItem = (layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.itemCount - 1)
            if (firstVisibleIndex == RecyclerView.NO_POSITION || isLastItem) {
                null
            } else {
                val firstChild = layoutManager.findViewByPosition(firstVisibleIndex)
                // Example: for a 1000 px item whose decorated end is at 600, 600 >= 500, so this
                // item is kept and snapped back into place. If its end is at 400, the next item is
                // chosen and moves to the start.
                if (helper.getDecoratedEnd(firstChild) >= helper.getDecoratedMeasurement(firstChild) / 2 && helper.getDecoratedEnd(firstChild) > 0) {
                    firstChild
                } else {
                    if (layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.itemCount - 1) {
                        null
                    } else {
                        layoutManager.findViewByPosition(firstVisibleIndex + 1)
                    }
                }
            }
        } else {
            super.findSnapView(layoutManager)
        }
    }

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray? {
        val out = IntArray(2)
        // This check runs for every layout manager type, not only linear ones.
        if (!layoutManager.canScrollHorizontally()) {
            throw IllegalStateException("Vertical linear layout managers are not supported")
        }
        // Only the x distance is set; `out[1]` stays 0, so snapping never scrolls vertically.
        out[0] = distanceToStart(targetView, getVerticalHelper(layoutManager))
        return out
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        return if (layoutManager is LinearLayoutManager) {
            if (!layoutManager.canScrollHorizontally()) {
                throw IllegalStateException("Vertical linear layout managers are not supported")
            } else {
                findSnapView(layoutManager, getVerticalHelper(layoutManager))
            }
        } else {
            super.findSnapView(layoutManager)
        }
    }
}
