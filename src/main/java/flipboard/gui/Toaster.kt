/*
 * Shows short messages as toasts, either through an instance or through static calls that take a
 * possibly null context. Errors use the long duration and every other message uses the short one.
 */
package flipboard.gui

import android.content.Context
import android.widget.Toast

/**
 * Shows short messages to the user as toasts: plain messages, confirmations of success and
 * errors. Errors stay on screen longer.
 */
class Toaster(private val context: Context) {

    fun show(message: String) = toast(context, message, Toast.LENGTH_SHORT)

    fun showMessage(message: String) = show(message)

    fun showToast(message: String) = show(message)

    fun showSuccess(message: String) = show(message)

    fun showError(message: String) = toast(context, message, Toast.LENGTH_LONG)

    companion object {
        @JvmStatic
        fun show(context: Context?, message: String) {
            // A null context shows nothing.
            context?.let { toast(it, message, Toast.LENGTH_SHORT) }
        }

        @JvmStatic
        fun showMessage(context: Context?, message: String) = show(context, message)

        @JvmStatic
        fun showError(context: Context?, message: String) {
            context?.let { toast(it, message, Toast.LENGTH_LONG) }
        }

        private fun toast(context: Context, message: String, duration: Int) {
            // The toast is made on the application context, not on the context passed in.
            Toast.makeText(context.applicationContext, message, duration).show()
        }
    }
}
