package app.preference.internal

import android.content.Context
import android.widget.Toast

/**
 * Short toast that the internal settings screens show to confirm a change.
 */
object DebugToaster {
    fun show(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
