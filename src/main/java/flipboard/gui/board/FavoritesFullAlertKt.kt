/*
 * Shows an alert saying the favorites are full, with presenterName put into the message text. The
 * primary button starts ManageFavoritesFlow and passes the caller's callback through to it. The
 * secondary button gets only a cancel label and no handler.
 */
package flipboard.gui.board

import app.ext.StringFormatter
import flipboard.activities.FlipboardActivity
import flipboard.gui.ActionDialog
import flipboard.toolbox.usage.UsageEvent
import res.StringRes

fun showFavoritesFullAlert(
    activity: FlipboardActivity,
    presenterName: String?,
    callback: (() -> Unit)?
) {

    val dialog = ActionDialog.createFromText(
        activity,
        activity.getString(StringRes.favorites_full_alert_title),
        StringFormatter.format(activity.getString(StringRes.favorites_full_alert_message), presenterName)
    ).apply {
        setPrimaryActionRes(StringRes.favorites_full_alert_action) {
            ManageFavoritesFlow(activity, UsageEvent.MethodEventData.favorites_full, callback).start()
        }
        setSecondaryActionRes(StringRes.cancel_button)
    }
    dialog.show()
}
