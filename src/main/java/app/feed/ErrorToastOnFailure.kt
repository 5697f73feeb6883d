/*
 * Error callback that ignores the throwable and always shows the request_error string as an error
 * toast in the given activity.
 */
package app.feed

import flipboard.activities.FlipboardActivity
import flipboard.gui.Toaster as ToastHelper

import res.StringRes

internal class ErrorToastOnFailure(private val activity: FlipboardActivity) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        ToastHelper.showError(activity, activity.getString(StringRes.request_error))
    }
}
