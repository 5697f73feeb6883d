/*
 * Turns item events from the sync service into user feedback: report-type events show a thank-you
 * message, a flagged item shows a flag message, and a muted item opens a dialog naming the source
 * domain with an unmute option. Every other event type falls through and does nothing.
 */
package flipboard.gui.section

import android.view.View
import app.ext.StringFormatter
import flipboard.activities.FlipboardActivity
import flipboard.gui.ActionDialog
import flipboard.service.SyncService
import res.StringRes
import util.FeedViews

internal class MuteMenuResultHandler(
    private val view: View,
    private val activity: FlipboardActivity,
    private val syncService: SyncService
) : (SyncService.ItemEvent) -> Unit {
    override fun invoke(event: SyncService.ItemEvent) {
        when (event.type) {
            SyncService.ItemEventType.DISINTEREST,
            SyncService.ItemEventType.OFF_TOPIC,
            SyncService.ItemEventType.REPORT_PAYWALL -> {
                // DISINTEREST, OFF_TOPIC and REPORT_PAYWALL all share this same thank-you text.
                FeedViews.showMessage(view, activity, StringRes.reportThanks, null)
            }

            SyncService.ItemEventType.FLAGGED_ITEM -> {
                FeedViews.showMessage(view, activity, StringRes.flagThanks, null)
            }

            SyncService.ItemEventType.MUTED_ITEM -> {
                val title = StringFormatter.format(
                    activity.getString(StringRes.muteTitle),
                    event.item.sourceDomain
                )
                val message = StringFormatter.format(
                    activity.getString(StringRes.muteMessage),
                    event.item.sourceDomain
                )
                val dialog = ActionDialog.createFromText(activity, title, message)
                dialog.setPrimaryActionRes(StringRes.cancel)
                // Unmuting sends the domain to the sync service and then publishes an
                // UNMUTED_SOURCE event for the same item on the events stream; a null domain
                // yields an empty list.
                dialog.setSecondaryActionRes(StringRes.unmute) {
                    syncService.unmuteSources(
                        listOfNotNull(event.item.sourceDomain)
                    )
                    syncService.events.onNext(
                        SyncService.ItemEvent(
                            SyncService.ItemEventType.UNMUTED_SOURCE,
                            event.item
                        )
                    )
                }
                dialog.show()
            }

            else -> {}
        }
    }
}
