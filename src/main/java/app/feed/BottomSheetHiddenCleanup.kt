/*
 * Watches bottom-sheet states. Any state other than EXPANDED hides the soft keyboard through the
 * layout, and HIDDEN also passes this listener to E and restores the saved drawable as the given
 * view's background.
 */
package app.feed

import android.graphics.drawable.Drawable
import android.view.View

import com.flipboard.bottomsheet.BottomSheetLayout

import flipboard.activities.FlipboardActivity

import app.ext.hideSoftInput

class BottomSheetHiddenCleanup(
    private val activity: FlipboardActivity,
    private val view: View,
    private val drawable: Drawable
) : BottomSheetLayout.j_2 {
    override fun a(state: BottomSheetLayout.k_2) {
        if (state !== BottomSheetLayout.k_2.EXPANDED) {
            activity.bottomSheetLayout.hideSoftInput()
        }

        // HIDDEN is also not EXPANDED, so by this point the keyboard has already been hidden.
        if (state === BottomSheetLayout.k_2.HIDDEN) {
            activity.bottomSheetLayout.E(this)
            view.background = drawable
        }
    }
}
