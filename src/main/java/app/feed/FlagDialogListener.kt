package app.feed

import android.view.View

import androidx.fragment.app.DialogFragment

import bl.a_2

import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.service.FlipboardManager
import flipboard.service.SectionManager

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
    /**
     * Hiding the item and posting the flagged event happen before the report request, so they take
     * effect whatever its result.
     */
    override fun onPositive(dialog: DialogFragment) {
        if (hideItem) {
            FlipboardManager.appAccessor.instance().sectionManager.hideItem(item)
        }

        FlipboardManager.appAccessor.instance()
            .sectionManager.eventBus.post(SectionManager.ItemEvent(SectionManager.ItemEventType.FLAGGED_ITEM, item))

        // The item's own report section wins; the current section is only the fallback.
        val sectionIdForAPI = item.sectionIdToReportWhenFlagged ?: section.sectionId
        val socialActivityId = item.socialActivityId
        val call = if (item.isSectionCover) {
            FlipboardManager.appAccessor.instance().userState.socialRequests.reportSectionCover(sectionIdForAPI, reportType)
        } else {
            // In group sections the given reportType is replaced by reportGroupPost.
            val postType =
                    if (section.isGroup) "reportGroupPost" else reportType
            FlipboardManager.appAccessor.instance().userState.socialRequests.reportSocialPost(socialActivityId, sectionIdForAPI,
                item.sourceURL, postType)
        }

        call.w0(a_2.b())
            .E(FlagSuccessHandler(socialActivityId))
            .C(FlagErrorHandler(socialActivityId))
            .c(ActionCallback())

        onConfirm?.onClick(null)
    }

    /**
     * Neutral and negative both run the cancel listener.
     */
    override fun onNeutral(dialog: DialogFragment) {
        onCancel?.onClick(null)

    }

    override fun onNegative(dialog: DialogFragment) {
        onCancel?.onClick(null)
    }
}
