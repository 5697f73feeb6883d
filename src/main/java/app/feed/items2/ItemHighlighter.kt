/*
 * Frames every on-screen card of a RecyclerView that the predicate picks out. attachTo registers
 * the decoration; the list then calls onDrawOver after drawing its children on each pass, so the
 * frames sit above the cards.
 */
package app.feed.items2

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Debug overlay: draws a frame around each card of a list for which [isHighlighted] holds.
 */
class ItemHighlighter(private val isHighlighted: (View) -> Boolean) : RecyclerView.ItemDecoration() {
    /**
     * A stroke-only paint: the box outlines the card without covering its content.
     */
    private val paint = Paint().apply {
        style = Paint.Style.STROKE
        color = Color.MAGENTA
        strokeWidth = 6f
    }

    fun attachTo(recyclerView: RecyclerView) {
        recyclerView.addItemDecoration(this)
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Only attached children are walked, so cards scrolled off screen are never tested.
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (isHighlighted(child)) {
                canvas.drawRect(child.left.toFloat(), child.top.toFloat(), child.right.toFloat(), child.bottom.toFloat(), paint)
            }
        }
    }
}
