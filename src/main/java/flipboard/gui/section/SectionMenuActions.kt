package flipboard.gui.section

import app.ext.subscribeOnIo
import app.ext.observeOnMainThread
import app.rx.ActionCallback
import app.feed.bindTo
import android.view.View
import app.feed.FlagDialogListener
import app.feed.ReportDialogConfirm
import dialogs.ConfirmDialogFragment
import io.reactivex.rxjava3.disposables.Disposable
import rx.ObserverAdapter
import flipboard.activities.BaseActivity
import flipboard.activities.FlipboardActivity
import app.feed.FeedTextSpans
import flipboard.model.FeedItem
import flipboard.model.FeedSectionLink
import flipboard.model.utils.ConversionHelper
import flipboard.service.FeedUpdater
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
     * Asks the user to confirm the report; on confirming, [FlagDialogListener] hides the item,
     * announces it as flagged (so feeds drop it and the user is thanked) and flags it on the
     * server, and the report is recorded.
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
        ConfirmDialogFragment().apply {
            setTitle(R.string.report_item_title)
            setMessage(R.string.report_item_text)
            setPositiveButton(R.string.report_confirm)
            setNegativeButton(R.string.cancel)
            setListener(FlagDialogListener(true, item, section, type, {
                reportItem(item, section, reportItem, type, reason, usageTag, filter)
            }, null))
        }.show(activity, "flag_item")
    }

    /**
     * Mutes the item's source domain: feeds leave its items out from now on, and the item is
     * announced as muted (the feed drops it and offers to unmute).
     */
    fun muteSource(item: FeedItem) {
        val domain = item.sourceDomain ?: return
        val syncService = FlipboardManager.instance.syncService
        syncService.muteSources(listOf(domain))
        syncService.events.onNext(SyncService.ItemEvent(SyncService.ItemEventType.MUTED_ITEM, item))
    }

    /**
     * Asks before muting the item's author in [section]; on confirming, [ReportDialogConfirm]
     * reports and blocks the author and says so.
     */
    fun muteAuthor(activity: FlipboardActivity, item: FeedItem, section: Section) {
        val userId = item.userid ?: return
        val name = item.authorDisplayName ?: item.authorUsername ?: userId
        ConfirmDialogFragment().apply {
            setTitle(activity.getString(R.string.mute_author_title, name))
            setMessage(R.string.mute_author_text)
            setPositiveButton(R.string.action_mute)
            setNegativeButton(R.string.cancel)
            setListener(ReportDialogConfirm(userId, section, activity, activity.getString(R.string.author_muted, name)))
        }.show(activity, "mute_author")
    }

    /**
     * Pins the item to the top of the magazine, or unpins it when it is the pinned one;
     * [PinItemCallback] updates the item and the section and shows the result.
     */
    fun togglePin(activity: FlipboardActivity, item: FeedItem, section: Section) {
        FlipboardManager.instance.syncService.pinItem(
            section.meta.magazineTarget ?: section.remoteId,
            if (item.pinned) null else item.id,
            PinItemCallback(item, section, activity)
        )
    }

    /**
     * Answers the item events for as long as [view] is attached: [MuteMenuResultHandler] thanks
     * for reports and offers to undo a mute of an item the feed [shows] (so one feed answers), and
     * [onItemsFiltered] lets the feed drop the cards of flagged and muted items.
     */
    fun bindItemEvents(view: View, activity: FlipboardActivity, shows: (FeedItem) -> Boolean, onItemsFiltered: () -> Unit): Disposable {
        val syncService = FlipboardManager.instance.syncService
        val handler = MuteMenuResultHandler(view, activity, syncService)
        return syncService.events
            .observeOnMainThread()
            .doOnNext { if (shows(it.item)) handler(it) }
            .doOnNext { onItemsFiltered() }
            .bindTo(view)
            .subscribeWith(ObserverAdapter())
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
        ItemMenuHelper.showItemOptions(activity, item, section, usageTag, reasons, activity.getString(R.string.report_title))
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
     * A row for a section not in the board: tapping it puts the section among the [sections] to
     * add to the board (or takes it back out); they go to the server once the menu is confirmed.
     */
    fun addBoardAction(activity: FlipboardActivity, actionList: ActionList, sections: Set<Section>, sectionLink: FeedSectionLink) {
        val section = Section(sectionLink.remoteid.orEmpty(), sectionLink.feedType, sectionLink.title, sectionLink.service, sectionLink.image?.getLargestAvailableUrl(), sectionLink._private)
        actionList.add(createBoardLinkAction(activity, actionList, FeedTextSpans.formatHeading(sectionLink.title.orEmpty()), R.string.add_to_board, R.string.cancel, linked = false,
            onToggle = SectionSelectionToggleCallback(sections as MutableSet<Section>, section)))
    }

    /**
     * The card menu's "add to board" for an item of a board's feed: the board is fetched and the
     * item's [links] listed, those already in the board to take out, the others to add; Done
     * sends the picks to the board, Cancel (or closing the menu) leaves it as it was.
     */
    fun showAddToBoard(activity: FlipboardActivity, item: FeedItem, section: Section, links: List<FeedSectionLink>) {
        val boardId = section.boardId ?: return
        val actionList = ActionList(activity).apply { setLoading(true) }
        val boardIdRef = Ref.ObjectRef<String?>()
        val versionRef = Ref.IntRef().apply { element = -1 }
        // Every link starts as kept; a board row toggled off leaves this set, so it is removed.
        val sectionLinks = LinkedHashSet(links)
        val otherLinks = LinkedHashSet<FeedSectionLink>()
        val sections = LinkedHashSet<Section>()
        val confirmed = Ref.BooleanRef()
        val cancelled = Ref.BooleanRef()
        val boardLink = ConversionHelper.sectionToFeedSectionLink(section, section.linkType())
        val linkSync = BoardsLinkSyncHandler(actionList, versionRef, boardIdRef, links, boardLink, activity, sections, sectionLinks)
        val versionHandler = BoardsVersionHandler(actionList, boardIdRef, section, versionRef, links, activity, item, sectionLinks, otherLinks, sections, confirmed, cancelled)
        actionList.onDismiss = {
            val id = boardIdRef.element
            if (confirmed.element && !cancelled.element && id != null) {
                updateBoard(activity, section, id, sections.map { it.remoteId }, links.filterNot { it in sectionLinks }.mapNotNull { it.remoteid }, versionRef.element)
            }
        }
        FlipboardManager.instance.flap.api.getBoards(boardId)
            .subscribeOnIo()
            .observeOnMainThread()
            .doOnNext { response ->
                linkSync(response)
                versionHandler(response)
            }
            .doOnError {
                actionList.setLoading(false)
                activity.messageBar.showError(activity.getString(R.string.generic_error_message))
            }
            .subscribe(ActionCallback())
    }

    /** Adds and removes the picked sections on the board at [version], then refetches its feed. */
    private fun updateBoard(activity: FlipboardActivity, section: Section, boardId: String, add: List<String>, remove: List<String>, version: Int) {
        if (add.isEmpty() && remove.isEmpty()) return
        FlipboardManager.instance.flap.api.updateBoardSections(boardId, add, remove, version)
            .subscribeOnIo()
            .observeOnMainThread()
            .doOnNext { FeedUpdater.updateSection(section, false, true) }
            .doOnError { activity.messageBar.showError(activity.getString(R.string.generic_error_message)) }
            .subscribe(ActionCallback())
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
        val setter = BooleanPairSetter(confirmed, cancelled)
        if (canUpdate && links.isNotEmpty()) {
            actionList.add(ActionList.Action(activity.getString(R.string.done), onClick = BooleanPairInvokeAction(setter)))
        }
        actionList.add(ActionList.Action(activity.getString(R.string.cancel)) { SecondBooleanCallback(setter)(true) })
        actionList.show(item.title)
    }
}
