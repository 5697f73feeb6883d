/*
 * Reports a paywalled item in three steps: it flags it with the content service on an IO thread,
 * records the report through reportItem, and publishes a REPORT_PAYWALL event on the sync
 * service's event stream.
 */
package flipboard.gui.section

import app.rx.ActionCallback
import app.ext.subscribeOnIo
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.SyncService
import flipboard.toolbox.usage.UsageEvent
import util.ActionResult

internal class PaywallReportAction(
    private val item: FeedItem,
    private val section: Section,
    private val usageTag: String,
    private val filter: UsageEvent.Filter?
) : (ActionResult) -> Unit {
    override fun invoke(it: ActionResult) {
        val contentService = FlipboardManager.instance.flap.api

        contentService.flagItem(
            item.socialActivityId,
            item.sectionIdToReportWhenFlagged ?: section.remoteId,
            item.sourceURL,
            "paywall"
        )
            .subscribeOnIo()
            .subscribe(ActionCallback())
        SectionMenuActions.reportItem(
            item,
            section,
            true,
            "paywall",
            null,
            usageTag,
            filter
        )
        FlipboardManager.instance.syncService.events.onNext(
            SyncService.ItemEvent(
                SyncService.ItemEventType.REPORT_PAYWALL,
                item
            )
        )
    }
}
