package flipboard.app.flipping

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * The container that holds a page's content. [refresh] redraws the content after a part of it
 * changed outside a layout pass (for example, an image that finished loading).
 */
open class FlippingContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    fun refresh() {
        invalidateTree(this)
    }

    private fun invalidateTree(view: View) {
        view.invalidate()
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                invalidateTree(view.getChildAt(i))
            }
        }
    }
}
