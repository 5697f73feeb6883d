package app.feed

import android.view.View
import com.google.android.material.snackbar.Snackbar

/**
 * Shows a short message at the bottom of the screen that holds [view].
 */
object ViewMessageHelper {
    fun showMessage(view: View?, message: String, durationMillis: Int) {
        if (view == null) return
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).setDuration(durationMillis).show()
    }
}
