package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

/**
 * A view group whose subclasses place their children by hand. The companion helpers lay out one
 * child at a horizontal cursor, aligned vertically inside a band by gravity, and mirror the
 * placement for right-to-left layouts; gone children take no room.
 */
abstract class FeedItemLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewGroup(context, attrs) {

    /** Measures [child] with the parent's specs, its margins taken out; gone children are skipped. */
    fun measureItem(child: View, widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (child.visibility != View.GONE) {
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
        }
    }

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams = MarginLayoutParams(context, attrs)

    override fun generateDefaultLayoutParams(): LayoutParams = MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(p: LayoutParams?): LayoutParams = MarginLayoutParams(p)

    override fun checkLayoutParams(p: LayoutParams?): Boolean = p is MarginLayoutParams

    companion object {

        /** Width the child takes, margins included; 0 when gone. */
        @JvmStatic
        fun widthOf(view: View): Int {
            if (view.visibility == View.GONE) return 0
            val lp = view.layoutParams as? MarginLayoutParams
            return view.measuredWidth + (lp?.leftMargin ?: 0) + (lp?.rightMargin ?: 0)
        }

        /** Height the child takes, margins included; 0 when gone. */
        @JvmStatic
        fun heightOf(view: View): Int {
            if (view.visibility == View.GONE) return 0
            val lp = view.layoutParams as? MarginLayoutParams
            return view.measuredHeight + (lp?.topMargin ?: 0) + (lp?.bottomMargin ?: 0)
        }

        /** Measured width alone, 0 when gone. */
        @JvmStatic
        fun measuredWidthOf(view: View): Int = if (view.visibility == View.GONE) 0 else view.measuredWidth

        /**
         * Lays [view] out after the start cursor [x] (its left edge, or its right edge when [rtl])
         * within [top]..[bottom]. Returns the signed distance the cursor moves: the width taken,
         * negative for right to left.
         */
        @JvmStatic
        fun layoutStart(view: View, x: Int, top: Int, bottom: Int, gravity: Int, rtl: Boolean): Int {
            if (view.visibility == View.GONE) return 0
            val lp = view.layoutParams as? MarginLayoutParams
            val startMargin = (if (rtl) lp?.rightMargin else lp?.leftMargin) ?: 0
            val endMargin = (if (rtl) lp?.leftMargin else lp?.rightMargin) ?: 0
            val width = view.measuredWidth
            val left = if (rtl) x - startMargin - width else x + startMargin
            val childTop = verticalPosition(view, top, bottom, gravity)
            view.layout(left, childTop, left + width, childTop + view.measuredHeight)
            val taken = startMargin + width + endMargin
            return if (rtl) -taken else taken
        }

        /**
         * Lays [view] out before the end cursor [x] (its right edge, or its left edge when [rtl]).
         * Returns the signed distance the cursor moves: negative left to right, positive for right
         * to left.
         */
        @JvmStatic
        fun layoutEnd(view: View, x: Int, top: Int, bottom: Int, gravity: Int, rtl: Boolean): Int {
            if (view.visibility == View.GONE) return 0
            val lp = view.layoutParams as? MarginLayoutParams
            val startMargin = (if (rtl) lp?.rightMargin else lp?.leftMargin) ?: 0
            val endMargin = (if (rtl) lp?.leftMargin else lp?.rightMargin) ?: 0
            val width = view.measuredWidth
            val left = if (rtl) x + endMargin else x - endMargin - width
            val childTop = verticalPosition(view, top, bottom, gravity)
            view.layout(left, childTop, left + width, childTop + view.measuredHeight)
            val taken = startMargin + width + endMargin
            return if (rtl) taken else -taken
        }

        private fun verticalPosition(view: View, top: Int, bottom: Int, gravity: Int): Int {
            val lp = view.layoutParams as? MarginLayoutParams
            val topMargin = lp?.topMargin ?: 0
            val bottomMargin = lp?.bottomMargin ?: 0
            return when (gravity and Gravity.VERTICAL_GRAVITY_MASK) {
                Gravity.TOP -> top + topMargin
                Gravity.BOTTOM -> bottom - bottomMargin - view.measuredHeight
                else -> top + (bottom - top - view.measuredHeight) / 2
            }
        }
    }
}
