package flipboard.gui.section

import app.ext.subscribeOnIo
import app.ext.observeOnMainThread
import app.rx.ActionCallback
import flipboard.activities.BaseActivity
import flipboard.activities.FlipboardActivity
import app.feed.FeedTextSpans
import flipboard.model.FeedItem
import flipboard.model.FeedSectionLink
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.SyncService
import flipboard.toolbox.usage.UsageEvent
import res.R
import util.ActionList
import kotlin.jvm.internal.Ref

/**
 * The report entries of an item's menu: the reasons to pick from, the server flag and the usage
 * record of each report.
 */
object SectionMenuActions {

    /**
     * Records a report of the item in usage. reportItem says the item itself is reported (its id
     * goes with the event); the reason narrows the type when there is one.
     */
    fun reportItem(
        item: FeedItem,
        section: Section,
        reportItem: Boolean,
        type: String,
        reason: String?,
        usageTag: String,
        filter: UsageEvent.Filter?
    ) {
        val event = UsageEvent.create(UsageEvent.EventAction.tap_action, UsageEvent.EventCategory.item)
            .set(UsageEvent.CommonEventData.type, reason ?: type)
            .set(UsageEvent.CommonEventData.section_id, section.remoteId)
            .set(UsageEvent.CommonEventData.nav_from, usageTag)
            .set(UsageEvent.CommonEventData.filter, filter)
        if (reportItem) {
            event.set(UsageEvent.CommonEventData.item_id, item.id)
            event.set(UsageEvent.CommonEventData.url, item.sourceURL)
        }
        event.submit()
    }

    /** Flags the item on the server with the given type, then records the report. */
    fun reportItemWithType(
        activity: FlipboardActivity,
        item: FeedItem,
        section: Section,
        usageTag: String,
        type: String,
        reason: String?,
        reportItem: Boolean = true,
        filter: UsageEvent.Filter? = null
    ) = reportItemWithReason(activity, item, section, usageTag, type, reason, reportItem, filter)

    /**
     * Flags the item on the server; once the server accepts it, the item is announced as flagged
     * (so feeds drop it and the user is thanked) and the report is recorded.
     */
    fun reportItemWithReason(
        activity: FlipboardActivity,
        item: FeedItem,
        section: Section,
        usageTag: String,
        type: String,
        reason: String?,
        reportItem: Boolean,
        filter: UsageEvent.Filter?
    ) {
        val manager = FlipboardManager.instance
        manager.flap.api.flagItem(
            item.socialActivityId,
            item.sectionIdToReportWhenFlagged ?: section.remoteId,
            item.sourceURL,
            type
        )
            .subscribeOnIo()
            .observeOnMainThread()
            .doOnNext {
                manager.syncService.events.onNext(SyncService.ItemEvent(SyncService.ItemEventType.FLAGGED_ITEM, item))
                reportItem(item, section, reportItem, type, reason, usageTag, filter)
            }
            .doOnError { activity.messageBar.showError(activity.getString(R.string.generic_error_message)) }
            .subscribe(ActionCallback())
    }

    /**
     * Copyright and trademark claims: the item is flagged with the reason as its type (when
     * reportItem is set) and the report is recorded; the claim form itself is opened by the
     * caller.
     */
    fun reportInfringement(
        item: FeedItem,
        section: Section,
        reportItem: Boolean,
        reason: String,
        pageUsageTag: String,
        filter: UsageEvent.Filter?
    ) {
        if (reportItem) {
            FlipboardManager.instance.flap.api.flagItem(
                item.socialActivityId,
                item.sectionIdToReportWhenFlagged ?: section.remoteId,
                item.sourceURL,
                reason
            )
                .subscribeOnIo()
                .subscribe(ActionCallback())
        }
        reportItem(item, section, reportItem, reason, reason, pageUsageTag, filter)
    }

    /**
     * Lets the user pick why the item is reported. Intrusive ads are offered for ads only and
     * paywall for paywalled items.
     */
    fun showReportCheck(
        activity: FlipboardActivity,
        item: FeedItem,
        section: Section,
        usageTag: String,
        filter: UsageEvent.Filter?
    ) {
        val reasons = mutableListOf(
            ItemMenuHelper.ActionItem(activity.getString(R.string.report_reason_nsfw), NsfwReportAction(activity, item, section, usageTag, filter)),
            ItemMenuHelper.ActionItem(activity.getString(R.string.report_reason_offensive), OffensiveReportAction(activity, item, section, usageTag, filter)),
            ItemMenuHelper.ActionItem(activity.getString(R.string.report_reason_objectionable), ObjectionableReportAction(activity, item, section, usageTag, filter)),
        )
        if (item.flintAd != null) {
            reasons += ItemMenuHelper.ActionItem(activity.getString(R.string.report_reason_intrusive_ads), IntrusiveAdsReportAction(activity, item, section, usageTag, filter))
        }
        if (item.paywall) {
            reasons += ItemMenuHelper.ActionItem(activity.getString(R.string.report_reason_paywall), PaywallReportAction(item, section, usageTag, filter))
        }
        reasons += ItemMenuHelper.ActionItem(activity.getString(res.StringRes.copyrightTitle), CopyrightReportAction(item, section, usageTag, filter, activity))
        reasons += ItemMenuHelper.ActionItem(activity.getString(res.StringRes.trademarkTitle), TrademarkReportAction(item, section, usageTag, filter, activity))
        ItemMenuHelper.showItemOptions(activity as BaseActivity, item, section, usageTag, reasons, activity.getString(R.string.report_title))
    }

    /**
     * A row for a section already in the board: tapping it takes the section out of the board or
     * puts it back, and [onToggle] gets whether it is now in. Its label says what a tap does:
     * [addLabelRes] while it is out, [removeLabelRes] while it is in.
     */
    fun createBoardLinkAction(
        activity: FlipboardActivity,
        actionList: ActionList,
        title: CharSequence,
        addLabelRes: Int,
        removeLabelRes: Int,
        linked: Boolean = true,
        onToggle: (Boolean) -> Unit
    ): ActionList.Action {
        var isLinked = linked
        return ActionList.Action(title, { activity.getString(if (isLinked) removeLabelRes else addLabelRes) }, closesMenu = false) {
            isLinked = !isLinked
            onToggle(isLinked)
        }
    }

    /**
     * A row for a section not in the board: tapping it starts a board on that section (its root
     * topic) with the [sections] the user picked.
     */
    fun addBoardAction(activity: FlipboardActivity, actionList: ActionList, sections: Set<Section>, sectionLink: FeedSectionLink) {
        val title = sectionLink.title.orEmpty()
        actionList.add(ActionList.Action(FeedTextSpans.formatHeading(title), { activity.getString(R.string.add_to_board) }) {
            FlipboardManager.instance.flap.api.createBoardWithTopic(title, sectionLink.remoteid, sections.map { it.remoteId })
                .subscribeOnIo()
                .observeOnMainThread()
                .doOnError { activity.messageBar.showError(activity.getString(R.string.generic_error_message)) }
                .subscribe(ActionCallback())
        })
    }

    /**
     * Ends the board menu of [item] and shows it: a row that confirms the picks (only when the
     * board can be updated, i.e. it was found with a version) sets [confirmed], and a cancel row
     * sets [cancelled]; the opener reads both, and the picks the rows made in [sectionLinks]
     * (sections kept), [otherLinks] and [sections] (sections to add), once the menu closes.
     */
    fun showBoardsMenu(
        links: List<FeedSectionLink>,
        activity: FlipboardActivity,
        actionList: ActionList,
        item: FeedItem,
        sectionLinks: Set<FeedSectionLink>,
        otherLinks: Set<FeedSectionLink>,
        sections: Set<Section>,
        confirmed: Ref.BooleanRef,
        cancelled: Ref.BooleanRef,
        canUpdate: Boolean
    ) {
        if (canUpdate && links.isNotEmpty()) {
            actionList.add(ActionList.Action(activity.getString(R.string.done)) { confirmed.element = true })
        }
        actionList.add(ActionList.Action(activity.getString(R.string.cancel)) { cancelled.element = true })
        actionList.show(item.title)
    }
}
