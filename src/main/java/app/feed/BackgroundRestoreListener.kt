/*
 * Reacts to bottom-sheet state changes. Once the sheet reports HIDDEN, it can put the saved
 * drawable back as the activity content view's background, and then it passes itself to E on the
 * activity's bottom-sheet layout.
 */
package app.feed

import android.graphics.drawable.Drawable

import com.flipboard.bottomsheet.BottomSheetLayout

import flipboard.activities.FlipboardActivity

class BackgroundRestoreListener(
    private val clearBackground: Boolean,
    private val activity: FlipboardActivity,
    private val drawable: Drawable
) : BottomSheetLayout.j_2 {

    override fun a(state: BottomSheetLayout.k_2) {
        if (state === BottomSheetLayout.k_2.HIDDEN) {
            // When clearBackground is false the background stays as it is, but E(this) still runs.
            if (clearBackground) {
                activity.contentView.background = drawable
            }
            activity.bottomSheetLayout.E(this)
        }
    }
}
