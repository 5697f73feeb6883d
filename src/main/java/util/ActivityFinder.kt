package util

import android.content.Context
import android.content.ContextWrapper
import android.view.View
import flipboard.activities.FlipboardActivity

/**
 * The activity the view is shown in; throws if the view is not in a [FlipboardActivity].
 */
fun View.flipboardActivity(): FlipboardActivity {
    var context: Context = context
    while (context !is FlipboardActivity) {
        context = (context as? ContextWrapper)?.baseContext
            ?: throw IllegalStateException("View is not attached to a FlipboardActivity")
    }
    return context
}
