package extensions

import android.graphics.Rect
import android.view.View

/**
 * View lookups for the image loading code.
 */
object AndroidUtil {
    /** The nearest ancestor of [view] that is a [type], or null. */
    @JvmStatic
    fun <T> findParentOfType(view: View, type: Class<T>): T? {
        var parent = view.parent
        while (parent != null) {
            if (type.isInstance(parent)) {
                return type.cast(parent)
            }
            parent = parent.parent
        }
        return null
    }

    /** The view is shown, attached and at least partly inside the window. */
    @JvmStatic
    fun isVisibleOnScreen(view: View): Boolean =
        view.isShown && view.isAttachedToWindow && view.getGlobalVisibleRect(Rect())
}
