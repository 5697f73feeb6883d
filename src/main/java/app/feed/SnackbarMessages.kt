package app.feed

import android.view.View
import com.google.android.material.snackbar.Snackbar

/**
 * Shows [text] in a snackbar at [view]; [duration] is a Snackbar length constant
 * (LENGTH_SHORT = -1, LENGTH_LONG = 0, LENGTH_INDEFINITE = -2) or a time in milliseconds.
 */
fun showSnackbar(view: View, text: CharSequence, duration: Int): Snackbar =
    Snackbar.make(view, text, duration).also { it.show() }
