/*
 * Shows and hides the soft keyboard through the InputMethodManager system service, and does
 * nothing when that service is unavailable; the top-level function forwards to the object's hide
 * method.
 */
package app.ext

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtil {
    /**
     * Shows the soft keyboard for [view]; [flags] are InputMethodManager.SHOW_* flags (0 for
     * none).
     */
    @JvmStatic
    fun showSoftKeyboard(context: Context, view: View, flags: Int) {
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        inputMethodManager?.showSoftInput(view, flags)
    }

    @JvmStatic
    fun hideSoftKeyboard(view: View) {
        // The hide call takes its context from the view, so callers need not pass one.
        val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        inputMethodManager?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}

fun hideSoftKeyboard(view: View) = KeyboardUtil.hideSoftKeyboard(view)
