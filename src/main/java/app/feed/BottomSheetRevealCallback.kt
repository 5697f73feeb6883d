/*
 * Runs when the bottom-sheet layout invokes it. It cross-fades the target view with the activity's
 * content view when they differ, returns the listed views to full opacity with no layer type,
 * clears the layout's background and hands itself to D.
 */
package app.feed

import android.graphics.Color
import android.view.View

import com.flipboard.bottomsheet.BottomSheetLayout

import flipboard.activities.FlipboardActivity

import g6.b_2

import app.ext.crossFade

class BottomSheetRevealCallback(
    private val activity: FlipboardActivity,
    private val targetView: View,
    private val fadedViews: List<View>
) :
    b_2 {
    override fun a(bottomSheetLayout: BottomSheetLayout) {
        // Skipped when the target already is the content view, so a view is never cross-faded with
        // itself.
        if (activity.contentView != targetView) {
            targetView.crossFade(activity.contentView, true)
        }
        // Alpha goes back to 1 and the layer type to none, whatever an earlier animation left on
        // these views.
        fadedViews.forEach { it.setLayerType(View.LAYER_TYPE_NONE, null); it.alpha = 1f }
        bottomSheetLayout.setBackgroundColor(Color.TRANSPARENT)
        bottomSheetLayout.D(this)
    }
}
