/*
 * Handles the answers of a flag-item dialog. A positive answer can hide the item, and it always
 * publishes a FLAGGED_ITEM event on the sync service, sends the flag request on the IO scheduler
 * with handlers that only log the outcome, and then calls onConfirm. Neutral and negative answers
 * call onCancel, and every listener receives a null view.
 */
package app.feed

import android.view.View

import androidx.fragment.app.DialogFragment

import io.reactivex.rxjava3.schedulers.Schedulers

import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.service.FlipboardManager
import flipboard.service.SyncService as SectionManager

import dialogs.DialogActionListener

import app.rx.ActionCallback

class FlagDialogListener(
    private val hideItem: Boolean,
    private val item: FeedItem,
    private val section: Section,
    private val reportType: String,
    private val onConfirm: View.OnClickListener?,
    private val onCancel: View.OnClickListener?
) : DialogActionListener() {
    override fun onPositive(dialog: DialogFragment) {
        if (hideItem) {
            FlipboardManager.appAccessor.instance().syncService.hideItem(item)
        }

        FlipboardManager.appAccessor.instance()
            .syncService.events.onNext(SectionManager.ItemEvent(SectionManager.ItemEventType.FLAGGED_ITEM, item))

        // The item's own report section id wins, and the current section's id is the fallback.
        val sectionIdForAPI = item.sectionIdToReportWhenFlagged ?: section.sectionId
        val socialActivityId = item.socialActivityId
        // Section covers are flagged as a section; everything else is flagged as an item, with its
        // social activity id and source URL.
        val call = if (item.isSectionCover) {
            FlipboardManager.appAccessor.instance().flap.api.flagItemSection(sectionIdForAPI, reportType)
        } else {
            // In group sections the type is always reportGroupPost, replacing the chosen
            // reportType.
            val postType =
                    if (section.isGroup) "reportGroupPost" else reportType
            FlipboardManager.appAccessor.instance().flap.api.flagItem(socialActivityId, sectionIdForAPI,
                item.sourceURL, postType)
        }

        // Subscribing here starts the request; success and failure are only logged, with no
        // feedback in the interface.
        call.subscribeOn(Schedulers.io())
            .doOnNext(FlagSuccessHandler(socialActivityId))
            .doOnError(FlagErrorHandler(socialActivityId))
            .subscribe(ActionCallback())

        // Runs right after subscribing, without waiting for the request to finish.
        onConfirm?.onClick(null)
    }

    override fun onNeutral(dialog: DialogFragment) {
        onCancel?.onClick(null)

    }

    override fun onNegative(dialog: DialogFragment) {
        onCancel?.onClick(null)
    }
}
