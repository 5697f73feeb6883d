package util

import android.app.Activity
import android.view.View
import androidx.annotation.StringRes
import com.google.android.material.snackbar.Snackbar

/** Short messages at the bottom of a screen. */
object SnackbarUtil {

    /** Shows [message] over [rootView] with an action button labelled [action] that runs [onAction]. */
    @JvmStatic
    fun showSnackbar(rootView: View, activity: Activity, @StringRes message: Int, @StringRes action: Int, onAction: (View) -> Unit) {
        Snackbar.make(rootView, activity.getString(message), Snackbar.LENGTH_LONG)
            .setAction(activity.getString(action)) { view -> onAction(view) }
            .show()
    }
}
