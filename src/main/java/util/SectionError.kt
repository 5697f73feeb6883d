package util

import android.content.Context
import android.view.View
import androidx.annotation.StringRes
import com.google.android.material.snackbar.Snackbar

/**
 * Tells the user that a section could not be shown, in a snackbar at the bottom of [view].
 */
object SectionError {
    /** [duration] is a Snackbar length (-1 short, 0 long, or milliseconds). */
    fun show(view: View, context: Context, @StringRes message: Int, duration: Int) {
        Snackbar.make(view, context.getString(message), duration).show()
    }
}
