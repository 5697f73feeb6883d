/*
 * Error callback that ignores the throwable and shows the report_user_error string as an error
 * toast in the given activity.
 */
package app.feed

import flipboard.activities.FlipboardActivity
import flipboard.gui.Toaster as ToastHelper

import res.StringRes

internal class ReportErrorToast(private val activity: FlipboardActivity) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        ToastHelper.showError(activity, activity.resources.getString(StringRes.report_user_error))
    }
}
