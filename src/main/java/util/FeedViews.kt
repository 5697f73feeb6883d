package util

import android.app.Activity
import android.view.View
import com.google.android.material.snackbar.Snackbar

object FeedViews {
    /**
     * Shows a short message at the bottom of the screen, on the given view when there is one,
     * otherwise on the activity's window; actionRes 0 or null means no button.
     */
    fun showMessage(view: View?, activity: Activity, messageRes: Int, onAction: (() -> Unit)?, actionRes: Int = 0) {
        val anchor: View = view ?: activity.window.decorView
        val snackbar = Snackbar.make(anchor, messageRes, Snackbar.LENGTH_SHORT)
        if (onAction != null && actionRes != 0) {
            snackbar.setAction(actionRes) { onAction() }
        }
        snackbar.show()
    }
}
