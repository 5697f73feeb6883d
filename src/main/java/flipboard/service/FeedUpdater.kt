/*
 * Fetches feed items for sections as a streamed JSON response and applies them to each Section's
 * items, metadata, sidebar and event bus, while also updating user state. updateSectionsWithItems
 * sends one request for several sections, resolves abbreviated items against the items sent in the
 * request body, and publishes one shared stream that each section's own chain filters by
 * sectionID. loadMore pages a single section by its next page key. Both paths drop unrenderable
 * items, end the stream after a resetUser meta item, and pull userMetadata items into a
 * UserUpdateResults that syncUserState applies when the stream completes. processFeedItem collects
 * content items in a FeedItemPage that only reaches section.items when a meta item marked eos
 * arrives. Each section's updating flag is set before its request and cleared when its chain
 * finishes, fails or is disposed, and a synchronized counter hands out the task IDs that tag every
 * log line.
 */
package flipboard.service

import android.util.Log
import ext.SectionCallback
import app.ext.containsText
import app.ext.isNonEmpty
import app.ext.nullIfBlank
import app.ext.subscribeOnComputation
import app.ext.subscribeOnIo
import app.ext.urlEncode
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.Observer
import flipboard.activities.FlipboardActivity
import flipboard.gui.section.StoryboardUtils
import flipboard.io.SectionCache
import flipboard.model.FeedItem
import flipboard.model.FeedSection
import flipboard.model.TocSection
import flipboard.model.Invite
import flipboard.toolbox.usage.UsageEvent
import experiments.ExperimentHelper
import invites.InviteManager
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.NoSuchElementException
import java.util.concurrent.atomic.AtomicInteger
import javax.net.ssl.SSLException
import json.ItemIterator
import json.JsonMapper
import app.rx.ActionCallback
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import okhttp3.MediaType.Companion.toMediaType
import app.feed.LocationErrorReporter
import retrofit2.HttpException
import app.feed.LogCategory
import app.feed.NativeAdHelper
import app.feed.bindToActivityIfNotNull

object FeedUpdater {
    /**
     * Every debug log in this object checks isEnabled first, so message strings are only built
     * when this category is on.
     */
    private val LOG_CATEGORY = LogCategory.create("updateFeed")
    /**
     * Media type of the refresh request body, which lists the client's existing items as item=
     * form pairs.
     */
    private val FORM_CONTENT_TYPE = "application/x-www-form-urlencoded;charset=UTF-8".toMediaType()

    /**
     * Starting value of the task ID counter, which tags all log lines of one refresh or load-more;
     * it is only read and incremented through the synchronized nextTaskId.
     */
    private var nextTaskId = 0x539L

    // The main category logs under the bare tag, every other one adds its own name
    private fun logTag(): String =
        if (LOG_CATEGORY === LogCategory.main) LogCategory.tag() else LogCategory.tag() + ": " + LOG_CATEGORY.getName()

    /**
     * Asks the client for commentary on the child sections of a group item, keyed by each child
     * section's socialId, and copies subscriber counts into those sections' followers. Children
     * without a section add no ID. Errors are turned into the unchanged item, so a failed
     * commentary call never ends the feed stream; the caller uses concatMap, so item order is kept
     * while this call is pending.
     */
    private fun fetchCommentaryFor(item: FeedItem): Observable<FeedItem> =
        FlipboardManager.instance.getFlap().getClient()
            .getCommentary(item.items?.mapNotNull { childItem -> childItem.section?.socialId } ?: emptyList(), true)
            .map { socialCommentaryResult ->
                item.items?.forEach { childItem ->
                    childItem.section?.let { section ->
                        val socialSection = socialCommentaryResult.items.firstOrNull { commentaryItem ->
                            childItem.section?.socialId == commentaryItem.id
                        }
                        // A matching result with a count wins, otherwise the existing followers
                        // are kept, otherwise 0. For example, subscribersCount 1200 gives 1200,
                        // while no match and null followers gives 0.
                        section.followers = socialSection?.subscribersCount
                            ?: (childItem.section?.followers ?: 0)
                    }
                }
                // The same instance is returned after its children were changed in place.
                item
            }.onErrorReturn {
                item
            }

    /**
     * Decides whether a section may be fetched by checking, in order, synthetic sections, an
     * update already in progress, an exhausted feed during load-more, and the login requirement;
     * the first check that applies logs its reason and returns false.
     */
    private fun shouldUpdateSection(
        taskId: Long,
        user: SyncService,
        section: Section,
        isLoadMore: Boolean
    ): Boolean {
        return when {
            section.isSynthetic() -> {
                if (LOG_CATEGORY.isEnabled()) {
                    Log.d(
                        logTag(),
                        "[" + taskId + "]     [" + section.title + "] skipping section (section is synthetically created on the client; it should never be updated)"
                    )
                }
                false
            }
            // Stops overlapping requests for one section; both callers set the updating flag right
            // after this check passes.
            section.isUpdating() -> {
                if (LOG_CATEGORY.isEnabled()) {
                    Log.d(
                        logTag(),
                        "[" + taskId + "]     [" + section.title + "] skipping section (another update request for this section is already in progress)"
                    )
                }
                false
            }
            isLoadMore && section.isEndOfFeed -> {
                if (LOG_CATEGORY.isEnabled()) {
                    Log.d(
                        logTag(),
                        "[" + taskId + "]     [" + section.title + "] skipping section (trying to load more items, but already reached end of feed)"
                    )
                }
                // Clears the pending load-more request, since nothing more can be loaded for this
                // section.
                section.setLoadMoreRequested(false)
                false
            }
            else -> if (!FlipboardManager.instance.requiresLogin(section.sectionId) || user.isLoggedInFor(section.sectionId)) {
                true
            } else {
                if (LOG_CATEGORY.isEnabled()) {
                    Log.d(
                        logTag(),
                        "[" + taskId + "]     [" + section.title + "] skipping section (not logged in to section's service account)"
                    )
                }
                false
            }
        }
    }

    /**
     * Applies one streamed item to a section. Meta items carry invites, section metadata and the
     * end-of-stream marker, and one item may do all three. Sidebar items go to the section's
     * sidebar. Every other item is prepared and appended to feedItemPage.resultItems, and
     * section.items is only replaced from that page when an eos meta item without an action
     * arrives.
     */
    private fun processFeedItem(
        taskId: Long,
        user: SyncService,
        item: FeedItem,
        section: Section,
        isLoadMore: Boolean,
        notifyRelogin: Boolean,
        feedItemPage: FeedItemPage
    ) {
        when {
            item.type.containsText("meta") -> {
                val invite = item.invite
                // An invite is registered only when it has both a token and a target magazine.
                if (invite != null && invite.inviteToken != null && invite.magazineTarget != null) {
                    InviteManager.instance.addInvite(section.sectionId, invite)
                    if (LOG_CATEGORY.isEnabled()) {
                        Log.d(
                            logTag(),
                            "[" + taskId + "]     [" + section.title + "] processing magazine contributor invite"
                        )
                    }
                    UsageEvent.create(
                        UsageEvent.EventAction.receive_contributor_invite,
                        UsageEvent.EventCategory.general
                    ).set(UsageEvent.CommonEventData.section_id, section.sectionId)
                        .set(UsageEvent.CommonEventData.magazine_id, invite.magazineTarget)
                        .submit()
                }
                // A failure message is stored as a separate Invite that holds nothing but
                // inviteFailureMessage.
                item.section?.let { feedSection ->
                    feedSection.inviteMessage?.let { inviteMessage ->
                        InviteManager.instance.addInvite(section.sectionId,
                            Invite().apply { inviteFailureMessage = inviteMessage })
                    }
                }
                item.section?.let { newSectionInfo ->
                    val tocSection = section.tocSection
                    // When the server sends a remote ID that differs from the TOC entry's, the
                    // cached section content is deleted before syncSectionInfo overwrites the ID;
                    // a null remoteid keeps the cache.
                    if (newSectionInfo.remoteid != null && tocSection.remoteid != newSectionInfo.remoteid) {
                        SectionCache.delete(section)
                    }
                    // The lambda's Boolean result, from syncSectionInfo, is true only when a TOC
                    // field changed and the section is followed.
                    user.updateUserState {
                        syncSectionInfo(newSectionInfo, section, tocSection)
                    }
                    // These meta fields are overwritten unconditionally, so a null from the server
                    // clears a stored value; magazineVisibility below is the exception and is only
                    // copied when non-null.
                    val meta = section.meta
                    meta.mastheadLogoLight = newSectionInfo.mastheadLogoLight
                    meta.mastheadLogoDark = newSectionInfo.mastheadLogoDark
                    meta.numbered = newSectionInfo.enumerated
                    meta.topicImage = newSectionInfo.brick
                    meta.magazineContributorsCanInviteOthers = newSectionInfo.magazineContributorsCanInviteOthers
                    meta.contentService = newSectionInfo.contentService
                    meta.partnerId = newSectionInfo.partnerId
                    meta.campaignTarget = newSectionInfo.campaignTarget
                    meta.authorDisplayName = newSectionInfo.authorDisplayName
                    meta.authorUsername = newSectionInfo.authorUsername
                    meta.authorImage = newSectionInfo.authorImage
                    meta.verifiedType = newSectionInfo.verifiedType
                    meta.magazineTarget = newSectionInfo.magazineTarget
                    section.commentaries = newSectionInfo.commentaries
                    newSectionInfo.magazineVisibility?.let { magazineVisibility ->
                        meta.magazineVisibility = magazineVisibility
                    }
                    meta.magazineBellNotificationsEnabled = newSectionInfo.magazineBellNotificationsEnabled
                    meta.canAddToFlipboard = newSectionInfo.canAddToFlipboard
                    meta.canShare = newSectionInfo.canShare
                    meta.isMember = newSectionInfo.isMember
                    meta.authorDescription = newSectionInfo.authorDescription
                    meta.joinTarget = newSectionInfo.joinTarget
                    meta.reason = newSectionInfo.reason
                    meta.reasonSimple = newSectionInfo.reasonSimple
                    meta.sponsoredAuthor = newSectionInfo.sponsoredAuthor
                    meta.adHints = newSectionInfo.adhints
                    meta.sourceURL = newSectionInfo.sourceURL
                    meta.videoIcon = newSectionInfo.videoIcon
                    meta.nglFeedConfig = newSectionInfo.nglFeedConfig
                    meta.feedbackUrl = newSectionInfo.feedbackURL
                    meta.reportable = newSectionInfo.reportable
                    meta.readOnly = newSectionInfo.readOnly
                    meta.customizationDisabled = newSectionInfo.customizationDisabled
                    meta.singleItem = newSectionInfo.singleItem
                    meta.profileSectionLink = newSectionInfo.profileSectionLink
                    section.setNoContentDisplayStyle(newSectionInfo.noContentDisplayStyle)
                    // The section is saved with its new metadata before the Updated event is
                    // posted.
                    section.save()
                    if (LOG_CATEGORY.isEnabled()) {
                        Log.d(
                            logTag(),
                            "[" + taskId + "]     [" + section.title + "] SECTION_METADATA_PROCESSED"
                        )
                    }
                    section.eventBus.post(Section.SectionEvent.Updated(isLoadMore))
                }
                // The eos flag ends this section's part of the stream and finishes its update,
                // whatever the action.
                if (item.eos) {
                    // Only a full refresh clears the refresh-required flag; the refresh action
                    // below can set it again.
                    if (!isLoadMore) {
                        section.setRefreshRequired(false)
                    }
                    val action = item.action
                    // With an action, the collected page is not committed to section.items. Action
                    // strings other than the two handled here do nothing, but the update is still
                    // finished below.
                    if (action != null) {
                        when (action) {
                            "relogin" -> {
                                section.handleRelogin()
                                // notifyRelogin is true only for a refresh that was not automatic
                                // and had a positive limit; load-more always passes false. A blank
                                // message is sent as null.
                                if (notifyRelogin) {
                                    section.eventBus.post(Section.SectionEvent.Relogin(item.message?.nullIfBlank()))
                                }
                            }
                            "refresh" -> section.setRefreshRequired(true)
                        }
                    } else {
                        section.meta.noItemsText = item.noItemsText
                        // Replaces the section's items with the page. A refresh page starts empty,
                        // while a load-more page starts as a copy of the existing items, so the
                        // new items end up appended to the old ones.
                        section.items = feedItemPage.resultItems
                        section.setNextPageKey(item.pageKey)
                        // The feed is marked ended when the server says never load more, sends a
                        // noItemStatus other than -1, or gives a no-content display style. The
                        // next page key is then dropped unless the section keeps a fixed one.
                        if (item.neverLoadMore || item.noItemStatus != -1 || item.section?.noContentDisplayStyle != null) {
                            section.isEndOfFeed = true
                            if (!section.hasFixedPageKey()) {
                                section.setNextPageKey(null)
                            }
                        }
                        if (!isLoadMore) {
                            section.setRefreshed(true)
                        }
                        section.save()
                    }
                    // Merges the item's key-values into the DFP ad unit's key-values when both
                    // maps exist; with Map plus, the item's value wins for a shared key.
                    section.meta.adHints?.let { adHints ->
                        NativeAdHelper.findDfpUnit(adHints)?.let { adUnit ->
                            adUnit.kvs?.let { unitKvs ->
                                item.kvs?.let { itemKvs ->
                                    adUnit.kvs = unitKvs + itemKvs
                                }
                            }
                        }
                    }
                    // Setting complete below stops completeSectionUpdate and finishLoadMore from
                    // posting a second Finished and END_UPDATE for this section.
                    section.endUpdate()
                    section.setUpdating(false)
                    if (LOG_CATEGORY.isEnabled()) {
                        Log.d(
                            logTag(),
                            "[" + taskId + "]     [" + section.title + "] FETCH_ENDED (EOF = " + section.isEof() + ", neverLoadMore=" + item.neverLoadMore + ", noItemStatus=" + item.noItemStatus + ", itemCount=" + section.items.size + ")"
                        )
                    }
                    section.eventBus.post(Section.SectionEvent.Finished(isLoadMore))
                    // The END_UPDATE value is true for a refresh and false for a load-more.
                    section.notifyObservers(Section.Field.END_UPDATE, !isLoadMore)
                    feedItemPage.complete = true
                }
            }
            // Sidebar items go to the section instead of the page and get no positionInFeed.
            item.isSidebar -> {
                if (LOG_CATEGORY.isEnabled()) {
                    Log.d(
                        logTag(),
                        "[" + taskId + "]     [" + section.title + "] SIDEBAR_ITEM (type: " + item.sidebarType + ", group ID: " + item.groupId + ")"
                    )
                }
                section.addSidebarItem(item)
            }
            else -> {
                // The position is the page size before adding. For load-more, the page already
                // holds the existing items, so 20 existing items give the first new item position
                // 20.
                item.positionInFeed = feedItemPage.resultItems.size
                // The item is prepared before it joins the page and before the Item event reaches
                // listeners.
                prepareItem(item)
                feedItemPage.resultItems.add(item)
                // Logging only. itemCount is 1-based, and "(abbrev.)" marks items that are already
                // in section.items, such as resolved abbreviated items.
                if (LOG_CATEGORY.isEnabled()) {
                    val itemCount = feedItemPage.resultItems.size
                    if (LOG_CATEGORY.isEnabled()) {
                        Log.d(
                            logTag(),
                            "[" + taskId + "]     [" + section.title + "] ITEM #" + itemCount + ": <" + item.type + "> " + item.id + if (section.items.contains(item)) " (abbrev.)" else ""
                        )
                    }
                    // Child items are logged as "#3-1", "#3-2" and so on under their parent's
                    // number.
                    if (item.items.isNonEmpty()) {
                        item.items?.forEachIndexed { index, childItem ->
                            if (LOG_CATEGORY.isEnabled()) {
                                Log.d(
                                    logTag(),
                                    "[" + taskId + "]     [" + section.title + "] ITEM #" + itemCount + "-" + (index + 1) + ": <" + childItem.type + "> " + childItem.id
                                )
                            }
                        }
                    }
                }
                section.eventBus.post(Section.SectionEvent.Item(isLoadMore, item))
                // fromCache starts true for a refresh and false for a load-more. It stays true
                // only while every item so far is not new for the section, and once it turns false
                // it never turns back.
                if (feedItemPage.fromCache) {
                    feedItemPage.fromCache = !section.isNewItem(item)
                }
            }
        }
    }

    /**
     * Copies identity fields from the server's FeedSection into the TOC entry and records whether
     * any of them changed. Nullable fields are only copied when non-null, so an absent field keeps
     * its stored value, while _private and isBlockingAuthor are always overwritten. A change
     * counts only when the section is followed, so a new title on an unfollowed section still
     * returns false.
     */
    private fun syncSectionInfo(
        newSectionInfo: FeedSection,
        section: Section,
        tocSection: TocSection
    ): Boolean {
        var changed = false
        newSectionInfo.remoteid?.let {
            // Each field is compared before it is assigned; `or` does not short-circuit, so every
            // comparison runs.
            changed = changed or (tocSection.remoteid != it)
            tocSection.remoteid = it
        }
        changed = changed or (tocSection._private != newSectionInfo._private)
        tocSection._private = newSectionInfo._private
        newSectionInfo.service?.let {
            changed = changed or (tocSection.service != it)
            tocSection.service = it
        }
        changed = changed or (tocSection.isBlockingAuthor != newSectionInfo.isBlockingAuthor)
        tocSection.isBlockingAuthor = newSectionInfo.isBlockingAuthor
        newSectionInfo.title?.let {
            changed = changed or (tocSection.title != it)
            tocSection.title = it
        }
        newSectionInfo.description?.let {
            changed = changed or (tocSection.description != it)
            tocSection.description = it
        }
        newSectionInfo.image?.let {
            changed = changed or (tocSection.image != it)
            tocSection.image = it
        }
        newSectionInfo.userid?.let {
            changed = changed or (tocSection.userid != it)
            tocSection.userid = it
        }
        newSectionInfo.feedType?.let {
            changed = changed or (tocSection.feedType != it)
            tocSection.feedType = it
        }
        return changed && section.isFollowing
    }

    /**
     * Number of items asked for by a refresh whose limit is negative.
     */
    private fun getInitialItemCount(): Int = AppConfig.instance.feedFetchInitialItemCount

    /**
     * Number of items asked for by each load-more page.
     */
    private fun getLoadMoreItemCount(): Int = AppConfig.instance.feedFetchLoadMoreItemCount

    /**
     * Single-section refresh with no observers. It returns true once the request has started, not
     * when it has finished, and false when the refresh was skipped.
     */
    @JvmStatic
    fun updateSections(
        section: Section,
        wasAutoRefresh: Boolean,
        isNgl: Boolean,
        limit: Int = -1,
        requestedIds: List<String>? = null,
        extraParams: Map<String, Any?> = emptyMap(),
        activity: FlipboardActivity? = null
    ): Boolean {
        return updateSectionsWithItems(
            listOf(section),
            wasAutoRefresh,
            isNgl,
            limit,
            requestedIds,
            extraParams,
            null, null,
            activity
        )
    }

    /**
     * Uses the default limit of -1, which becomes the initial item count.
     */
    @JvmStatic
    fun updateSection(section: Section, wasAutoRefresh: Boolean, isNgl: Boolean): Boolean {
        return updateSections(section, wasAutoRefresh, isNgl)
    }

    /**
     * Refreshes several sections in one request. Sections that fail shouldUpdateSection are left
     * out, the rest are marked updating, and their recent items are sent so the server can answer
     * with abbreviated items. The shared stream is connected only after every per-section chain is
     * attached. It returns true once connected; when it aborts early, completionObserver gets
     * onComplete without onNext.
     */
    @JvmStatic
    fun updateSectionsWithItems(
        sections: Collection<Section>,
        wasAutoRefresh: Boolean,
        isNgl: Boolean,
        limit: Int = -1,
        requestedIds: List<String>? = null,
        extraParams: Map<String, Any?> = emptyMap(),
        scopedObserver: SectionCallback<Section?, Section.Field, Any?>? = null,
        completionObserver: Observer<List<Section>>? = null,
        activity: FlipboardActivity? = null
    ): Boolean {
        val manager = FlipboardManager.instance
        val user = manager.getUser()
        val taskId = nextTaskId()
        if (LOG_CATEGORY.isEnabled()) {
            Log.d(
                logTag(),
                "[" + taskId + "] >> REFRESH BEGIN"
            )
        }
        // Automatic refreshes are skipped when mobile data is set to on-demand; user-started
        // refreshes go ahead.
        if (wasAutoRefresh && manager.getNetworkManager().isMobileDataOnDemand()) {
            if (LOG_CATEGORY.isEnabled()) {
                Log.d(
                    logTag(),
                    "[" + taskId + "] << REFRESH END (aborted, mobile data usage set to 'on-demand')"
                )
            }
            completionObserver?.onComplete()
            return false
        }
        // isLoadMore is false here, so an exhausted feed does not block a refresh.
        val sectionsToUpdate = sections.asSequence().filter { s ->
            shouldUpdateSection(taskId, user, s, false)
        }.toList()
        if (sectionsToUpdate.isEmpty()) {
            if (LOG_CATEGORY.isEnabled()) {
                Log.d(
                    logTag(),
                    "[" + taskId + "] << REFRESH END (no sections to refresh)"
                )
            }
            completionObserver?.onComplete()
            return false
        }
        // Keyed by remoteId in insertion order, so the request lists IDs in input order. Two
        // sections with the same remote ID collapse to the later one, and the earlier one is
        // neither marked updating nor subscribed.
        val sectionsById = LinkedHashMap<String, Section>(sectionsToUpdate.size.coerceAtLeast(16))
        sectionsToUpdate.forEach {
            sectionsById[it.remoteId] = it
        }
        val sectionUpdateIds = sectionsById.keys.joinToString(",")
        // Only a negative limit falls back to the configured count; 0 is sent as is, and
        // finishRefresh then skips the last-update time.
        var fetchLimit = limit
        if (limit < 0) {
            fetchLimit = getInitialItemCount()
        }
        val ids = requestedIds?.joinToString(",")
        val existingItems = LinkedHashMap<String, FeedItem>()
        for (section in sectionsById.values) {
            if (LOG_CATEGORY.isEnabled()) {
                Log.d(
                    logTag(),
                    "[" + taskId + "]     [" + section.title + "] refreshing section, wasAutoRefresh: " + wasAutoRefresh + ", limit: " + fetchLimit + ", remote ID: " + section.remoteId
                )
            }
            scopedObserver?.let {
                section.addObserver(it)
            }
            section.setLoadMoreRequested(false)
            section.setUpdating(true)
            // Up to fetchLimit of each section's last items that have an ID go into one shared
            // map. When the same ID appears in two sections, the later section's item wins; a
            // limit of 0 collects none.
            for (existingItem in section.items.filter { it.id != null }.takeLast(fetchLimit)) {
                existingItems[existingItem.id!!] = existingItem
            }
        }
        // Builds a body such as "item=a1b2c3&item=d4e5f6", where each entry is the item ID
        // followed directly by its hash code read as an unsigned 32-bit number. The mask turns a
        // hash of -1 into 4294967295. The body is empty when there are no items.
        val existingItemIds =
            if (existingItems.isNotEmpty()) existingItems.values.joinToString(
                "&item=",
                prefix = "item="
            ) { "${it.id}${(it.getHashCode().toLong() and 0xFFFFFFFFL)}" }
                .toByteArray(Charsets.UTF_8)
            else ByteArray(0)
        val requestBody = existingItemIds.toRequestBody(FORM_CONTENT_TYPE, 0, existingItemIds.size)
        val processingResult = UserUpdateResults()
        // The returned Observable does not run the request until the published source is
        // connected.
        val response = FlipboardManager.instance.getFlap().getClient().updateFeedAuto(
            sectionUpdateIds,
            wasAutoRefresh,
            fetchLimit,
            ids,
            isNgl,
            extraParams,
            requestBody
        )
        // Shared pipeline: parse the body, resolve abbreviated items, drop unrenderable ones, end
        // after a resetUser item, which takeUntil still passes on, and strip userMetadata items.
        // User state is applied only when the stream completes normally, while doFinally commits
        // changes on completion, error or dispose. publish lets one HTTP response feed all section
        // chains.
        val source = response.bindToActivityIfNotNull(activity).subscribeOnIo()
            .flatMap { responseBody -> parseItemStream(responseBody) }
            .map { item ->
                // Abbreviated items (id without type) are matched against the items sent with the request
                val id = item.id
                // An abbreviated item has an ID but no type and stands for an item the client
                // sent. It is swapped for the existing object with its sectionID set, so the
                // per-section filter can route it. An unmatched one keeps a null type and is
                // dropped by isRenderableItem next.
                if (id != null && item.type == null) {
                    val existingItem = existingItems[id]
                    if (existingItem != null) {
                        existingItem.sectionID = item.sectionID
                        existingItem
                    } else {
                        if (LOG_CATEGORY.isEnabled()) {
                            Log.d(
                                logTag(),
                                "[" + taskId + "]     couldn't find existing item match for abbreviated item (" + id + ")"
                            )
                        }
                        item
                    }
                } else {
                    item
                }
            }
            .filter { item -> isRenderableItem(taskId, item) }
            .takeUntil { item -> handleResetUser(taskId, item) }
            .filter { item -> !processUserMetadata(taskId, user, item, processingResult) }
            .doOnComplete { runRefreshTask(taskId, user, processingResult) }
            .doFinally { onRefreshComplete(user, taskId) }
            .publish()
        // Each section gets its own chain on the shared source and keeps only items whose
        // sectionID equals its remote ID. All of these chains are attached in this loop before
        // source.connect() is called at the end.
        val sectionsLeft = AtomicInteger(sectionsById.size)
        // Each chain's doFinally decrements sectionsLeft, and only the chain that brings it to
        // zero passes completionObserver on, so the observer gets onNext and onComplete once,
        // after all sections finish.
        for ((updateId, section) in sectionsById.entries) {
            val oldItems = section.items
            // A refresh page starts empty, sized for fetchLimit, with fromCache set to true.
            val localItems = FeedItemPage(ArrayList(fetchLimit), true)
            // Declared inside the loop, so each section's chain has its own first-item flag.
            var isFirstSectionItem = true
            source.bindToActivityIfNotNull(activity).filter { item ->
                item.sectionID == updateId
            }.doOnSubscribe {
                if (LOG_CATEGORY.isEnabled()) {
                    Log.d(
                        logTag(),
                        "[" + taskId + "]     [" + section.title + "] FETCH_TRIGGERED"
                    )
                }
                section.eventBus.post(Section.SectionEvent.Loading(false))
            }.doOnNext {
                // The first item for this section clears the end-of-feed flag and posts Cancelled
                // before any item is processed.
                if (isFirstSectionItem) {
                    isFirstSectionItem = false
                    if (LOG_CATEGORY.isEnabled()) {
                        Log.d(
                            logTag(),
                            "[" + taskId + "]     [" + section.title + "] FETCH_STARTED (itemCount=" + section.items.size + ")"
                        )
                    }
                    section.isEndOfFeed = false
                    section.eventBus.post(Section.SectionEvent.Cancelled(false))
                }
            }.concatMap { item ->
                if (item.isDiscoMod) fetchCommentaryFor(item) else Observable.just(item)
            }.doOnNext { item ->
                processFeedItem(
                    taskId,
                    user,
                    item,
                    section,
                    false,
                    !wasAutoRefresh && fetchLimit > 0,
                    localItems
                )
            }.doOnComplete {
                // Runs only on normal completion, after processFeedItem has handled every item of
                // this section.
                finishRefresh(
                    fetchLimit,
                    section,
                    wasAutoRefresh,
                    oldItems
                )
            }.doOnError { throwable ->
                val networkManager = FlipboardManager.instance.getNetworkManager()
                // An error is only reported to LocationErrorReporter when the network is available
                // and either network failures are set to be logged or the error is not a network
                // exception; the notifications below are sent in every case.
                if (!networkManager.isNetworkAvailable()) {
                    if (LOG_CATEGORY.isEnabled()) {
                        Log.d(
                            logTag(),
                            "[" + taskId + "]     [" + section.title + "] NETWORK UNAVAILABLE (connected=" + networkManager.isConnected() + ", paused=" + networkManager.isPaused() + ")"
                        )
                    }
                } else {
                    if (LOG_CATEGORY.isEnabled()) {
                        if (throwable == null) {
                            Log.d(
                                logTag(),
                                "[" + taskId + "]     [" + section.title + "] EXCEPTION"
                            )
                        } else {
                            Log.d(
                                logTag(),
                                "[" + taskId + "]     [" + section.title + "] EXCEPTION",
                                throwable
                            )
                        }
                    }
                    if (AppConfig.instance.logUpdateFeedFailuresCausedByNetworkErrors || !isNetworkException(throwable)) {
                        LocationErrorReporter.report(
                            IllegalStateException("Feed refresh failed", throwable),
                            "wasAutoRefresh=$wasAutoRefresh" + "\nlimit=" + fetchLimit + "\nsectionId=" + section.sectionId + "\nupdateId=" + updateId + "\nsectionUpdateIds=" + sectionUpdateIds
                        )
                    }
                }
                section.notifyObservers(Section.Field.EXCEPTION, throwable)
                section.notifyObservers(Section.Field.END_UPDATE, true)
                section.eventBus.post(Section.SectionEvent.Error(false, throwable))
                // Marks the page complete so completeSectionUpdate posts no Finished after this
                // Error.
                localItems.complete = true
            }.doFinally { completeSectionUpdate(section, localItems, completionObserver.takeIf { sectionsLeft.decrementAndGet() == 0 }, sectionsToUpdate) }
                .subscribe(ActionCallback())
        }
        // Starts the request; every section chain is already subscribed, so none misses early
        // items.
        source.connect()
        return true
    }

    /**
     * Final step of each section chain, on success, error or dispose. It clears the updating
     * state, posts END_UPDATE and Finished itself when neither an eos item nor an error already
     * did, and then notifies completionObserver, which is non-null only for the last section to
     * finish.
     */
    private fun completeSectionUpdate(
        section: Section,
        sectionUpdateResults: FeedItemPage,
        completionObserver: Observer<List<Section>>?,
        sections: List<Section>
    ) {
        section.endUpdate()
        section.setUpdating(false)
        if (!sectionUpdateResults.complete) {
            section.notifyObservers(Section.Field.END_UPDATE, true)
            section.eventBus.post(Section.SectionEvent.Finished(false))
            sectionUpdateResults.complete = true
        }
        completionObserver?.onNext(sections)
        completionObserver?.onComplete()
    }

    /**
     * Records the update time and saves only when the limit is positive. Refreshed goes to the
     * global change bus only for a refresh that was not automatic and whose new items equal the
     * tail of the old list of the same size. For example, old [a,b,c] and new [b,c] match, and an
     * empty new list always matches.
     */
    private fun finishRefresh(limit: Int, section: Section, wasAutoRefresh: Boolean, oldItems: List<FeedItem>) {
        if (limit > 0) {
            section.setLastUpdateTime(System.currentTimeMillis())
            section.save()
            if (!wasAutoRefresh && section.items == oldItems.takeLast(section.items.size)) {
                Section.getChangeBus().post(Section.Change.Refreshed(section))
            }
        }
    }

    /**
     * Runs once per refresh from the shared source's doFinally, whatever the outcome, and commits
     * the user's pending changes.
     */
    private fun onRefreshComplete(user: SyncService, taskId: Long) {
        if (LOG_CATEGORY.isEnabled()) {
            Log.d(
                logTag(),
                "[" + taskId + "] << REFRESH END (all section refreshes completed!)"
            )
        }
        user.commitChanges()
    }

    /**
     * Called only when the shared refresh stream completes normally.
     */
    private fun runRefreshTask(taskId: Long, user: SyncService, updateResults: UserUpdateResults) {
        syncUserState(taskId, user, updateResults)
    }

    /**
     * Returns true for userMetadata items so the caller's filter removes them, and false, with no
     * other effect, for all other items. For a logged-in user it records the state revision and
     * sets services. Otherwise a positive userid is adopted as the user's ID. Experiments are
     * updated in both cases when user data is present.
     */
    private fun processUserMetadata(taskId: Long, user: SyncService, item: FeedItem,
                                    updateResults: UserUpdateResults
    ): Boolean {
        if (!item.isType("userMetadata")) {
            return false
        }
        if (LOG_CATEGORY.isEnabled()) {
            Log.d(
                logTag(),
                "[" + taskId + "]     processing user meta data"
            )
        }
        item.user?.let { userServices ->
            if (user.isLoggedIn()) {
                userServices.stateRevisions?.user?.let { revision ->
                    updateResults.stateRevision = revision.toInt()
                    if (LOG_CATEGORY.isEnabled()) {
                        Log.d(
                            logTag(),
                            "[" + taskId + "]     processing user meta data - discovered new user state revision"
                        )
                    }
                }
                user.setMyServices(userServices.myServices)
            } else if (userServices.userid > 0) {
                if (LOG_CATEGORY.isEnabled()) {
                    Log.d(
                        logTag(),
                        "[" + taskId + "]     processing user meta data - found new user ID: " + userServices.userid
                    )
                }
                user.setUserId(userServices.userid.toString())
                updateResults.foundNewUserId = true
            }
            ExperimentHelper.updateExperiments(userServices.experiments)
        }
        return true
    }

    /**
     * Resets the user and returns true for a meta item whose action is resetUser. takeUntil then
     * passes this item on and completes the stream, so no later items are read.
     */
    private fun handleResetUser(taskId: Long, item: FeedItem): Boolean {
        val shouldReset = item.type.containsText("meta") && item.action == "resetUser"
        if (shouldReset) {
            if (LOG_CATEGORY.isEnabled()) {
                Log.d(logTag(), "[" + taskId + "]     resetting user")
            }
            FlipboardManager.instance.resetUser()
        }
        return shouldReset
    }

    /**
     * Drops items without a type, which includes unmatched abbreviated items, and sidebar groups
     * whose child list is null; an empty but non-null list still passes.
     */
    private fun isRenderableItem(taskId: Long, item: FeedItem): Boolean {
        when {
            item.type == null -> {
                if (LOG_CATEGORY.isEnabled()) {
                    Log.d(
                        logTag(),
                        "[" + taskId + "]     skipping item (item has no type, may be the end-of-stream item)"
                    )
                }
                return false
            }
            item.isSidebar && item.sidebarType == "group" && item.items == null -> {
                if (LOG_CATEGORY.isEnabled()) {
                    Log.d(
                        logTag(),
                        "[" + taskId + "]     skipping item (item is a sidebar group, but has no child items)"
                    )
                }
                return false
            }
            else -> return true
        }
    }

    private fun syncUserState(taskId: Long, user: SyncService, updateResults: UserUpdateResults) {
        // A state revision (0 too) takes precedence. The new user ID is written into existing
        // user state only when no revision arrived.
        if (updateResults.stateRevision >= 0) {
            if (LOG_CATEGORY.isEnabled()) {
                Log.d(
                    logTag(),
                    "[" + taskId + "]     checking for new user state revision"
                )
            }
            // Only this revision is checked here; the new user ID is not written into the user
            // state on this branch.
            user.checkStateRevision(updateResults.stateRevision)
        } else if (updateResults.foundNewUserId && user.hasUserState()) {
            if (LOG_CATEGORY.isEnabled()) {
                Log.d(
                    logTag(),
                    "[" + taskId + "]     updating to new user ID in user state"
                )
            }
            user.updateUserState(null)
        }
    }

    /**
     * Counts transport failures and HTTP error responses, through retrofit's HttpException, as
     * network errors; this only decides whether a failure is reported.
     */
    private fun isNetworkException(throwable: Throwable): Boolean = throwable is HttpException
           || throwable is UnknownHostException
           || throwable is SocketException
           || throwable is SocketTimeoutException
           || throwable is SSLException

    /**
     * Fetches the next page for one section. pageKey defaults to the section's next page key, read
     * at call time. No request is made when the key is null or blank, when the server has asked
     * for a refresh, or when shouldUpdateSection rejects the load-more, and nothing is marked
     * updating in those cases.
     */
    @JvmStatic
    fun loadMore(section: Section, isNgl: Boolean, pageKey: String? = section.getNextPageKey()) {
        val taskId = nextTaskId()
        if (LOG_CATEGORY.isEnabled()) {
            Log.d(logTag(), "[$taskId] >> LOAD-MORE BEGIN")
        }
        val manager = FlipboardManager.instance
        val user = manager.getUser()
        when {
            pageKey.isNullOrBlank() -> {
                if (LOG_CATEGORY.isEnabled()) Log.d(logTag(), "[$taskId] << LOAD-MORE END (aborted, pageKey is null or blank)")
            }
            section.isRefreshRequired() -> {
                if (LOG_CATEGORY.isEnabled()) Log.d(logTag(), "[$taskId] << LOAD-MORE END (aborted, section refresh is required by server)")
            }
            shouldUpdateSection(taskId, user, section, true) -> {
                if (LOG_CATEGORY.isEnabled()) Log.d(logTag(), "[$taskId]     [${section.title}] loading more for section, pageKey: $pageKey, remote ID: ${section.remoteId}")
                section.setLoadMoreRequested(false)
                section.setUpdating(true)
                val limit = getLoadMoreItemCount()
                // The encoded key is also what the error report shows.
                val urlEncodedPageKey = pageKey.urlEncode()
                val processingResult = UserUpdateResults()
                // A load-more page starts as a copy of the current items with fromCache false, so
                // an eos item leaves old and new items together in section.items.
                val updating = FeedItemPage(section.items.toMutableList(), false)
                var firstItem = true
                // No list of existing items is sent here, so abbreviated items are not resolved on
                // this path.
                FlipboardManager.instance.getFlap().getClient().updateFeedWithLimit(
                    section.remoteId, limit, urlEncodedPageKey, isNgl)
                    .subscribeOnIo()
                    .flatMap { responseBody -> parseItemStream(responseBody) }
                    .filter { item -> isRenderableItem(taskId, item) }
                    .takeUntil { item -> handleResetUser(taskId, item) }
                    .filter { item -> !processUserMetadata(taskId, user, item, processingResult) }
                    .doOnSubscribe {
                        if (LOG_CATEGORY.isEnabled()) {
                            Log.d(logTag(), "[$taskId]     [${section.title}] FETCH_TRIGGERED")
                        }
                        section.eventBus.post(Section.SectionEvent.Loading(true))
                    }
                    .doOnNext {
                        if (firstItem) {
                            firstItem = false
                            if (LOG_CATEGORY.isEnabled()) {
                                Log.d(
                                    logTag(),
                                    "[$taskId]     [${section.title}] FETCH_STARTED (itemCount=${section.items.size})"
                                )
                            }
                            section.eventBus.post(Section.SectionEvent.Cancelled(true))
                        }
                    }
                    .doOnNext { item ->
                        processFeedItem(taskId, user, item, section, true, false, updating)
                    }
                    .doOnComplete { runLoadMoreTask(taskId, user, processingResult) }
                    .doOnError { throwable ->
                        val networkManager = FlipboardManager.instance.getNetworkManager()
                        if (!networkManager.isNetworkAvailable()) {
                            if (LOG_CATEGORY.isEnabled()) {
                                Log.d(
                                    logTag(),
                                    "[$taskId]     [" + section.title +
                                        "] NETWORK UNAVAILABLE (connected=" + networkManager.isConnected() +
                                        ", paused=" + networkManager.isPaused() + ")")
                            }
                        } else {
                            if (LOG_CATEGORY.isEnabled()) {
                                if (throwable == null) {
                                    Log.d(logTag(), "[$taskId]     [${section.title}] EXCEPTION")
                                } else {
                                    Log.d(logTag(), "[$taskId]     [${section.title}] EXCEPTION", throwable)
                                }
                            }
                            if (AppConfig.instance.logUpdateFeedFailuresCausedByNetworkErrors || !isNetworkException(throwable)) {
                                LocationErrorReporter.report(
                                    IllegalStateException("Feed load-more failed", throwable),
                                    """
                                    limit=$limit
                                    pageKey=$urlEncodedPageKey
                                    sectionId=${section.sectionId}
                                    """.trimIndent())
                            }
                        }
                        section.notifyObservers(Section.Field.EXCEPTION, throwable)
                        // END_UPDATE is false here, unlike the true used by a refresh.
                        section.notifyObservers(Section.Field.END_UPDATE, false)
                        section.eventBus.post(Section.SectionEvent.Error(true, throwable))
                        // Marks the page complete so finishLoadMore posts no Finished after this
                        // Error.
                        updating.complete = true
                    }
                    .doFinally {
                        // Runs on completion, error and dispose alike.
                        finishLoadMore(section, user, updating, taskId)
                    }
                    .subscribe(ActionCallback())
            }
            else -> if (LOG_CATEGORY.isEnabled()) Log.d(logTag(), "[$taskId] << LOAD-MORE END (no sections to load more)")
        }
    }

    private fun runLoadMoreTask(taskId: Long, user: SyncService, updateResults: UserUpdateResults) {
        syncUserState(taskId, user, updateResults)
    }

    /**
     * Unlike a refresh, which commits once for all sections, load-more commits user changes here
     * for its single section.
     */
    private fun finishLoadMore(section: Section, user: SyncService, sectionUpdateResults: FeedItemPage, taskId: Long) {
        section.endUpdate()
        section.setUpdating(false)
        user.commitChanges()
        if (LOG_CATEGORY.isEnabled()) {
            Log.d(logTag(), "[$taskId] << LOAD-MORE END (section load-more completed!)")
        }
        if (!sectionUpdateResults.complete) {
            section.notifyObservers(Section.Field.END_UPDATE, false)
            section.eventBus.post(Section.SectionEvent.Finished(true))
            sectionUpdateResults.complete = true
        }
    }

    /**
     * Synchronized so concurrent callers each get a distinct ID; it returns the current value and
     * then increments it.
     */
    @Synchronized
    private fun nextTaskId(): Long {
        return nextTaskId++
    }

    private fun closeIterator(itemIterator: ItemIterator<FeedItem>) {
        itemIterator.close()
    }

    /**
     * Emits items until the iterator is exhausted. A NoSuchElementException from next, raised when
     * an element cannot be parsed, is logged and the loop goes back to hasNext. Other exceptions
     * escape the create block, and RxJava delivers them as onError. Disposing the subscription
     * closes the iterator through setCancellable.
     */
    private fun emitItems(itemIterator: ItemIterator<FeedItem>, emitter: ObservableEmitter<FeedItem>) {
        emitter.setCancellable { closeIterator(itemIterator) }
        while (itemIterator.hasNext()) {
            try {
                emitter.onNext(itemIterator.next())
            } catch (e: NoSuchElementException) {
                if (LOG_CATEGORY.isEnabled()) {
                    Log.i(
                        logTag(),
                        "Could not parse json properly",
                        e
                    )
                }
            }
        }
        emitter.onComplete()
    }

    /**
     * Picks the Gson-based reader or the default one from config. The iterator is created at once,
     * on the thread that delivers the response, while items are emitted on the computation
     * scheduler.
     */
    private fun parseItemStream(responseBody: ResponseBody): Observable<FeedItem> {
        val itemIterator = if (ConfigRepository.getConfig().useGsonJsonReader) {
            JsonMapper.iterateWithGsonReader(responseBody.byteStream(), FeedItem::class.java)
        } else {
            JsonMapper.iterate(responseBody.byteStream(), FeedItem::class.java)
        }
        return Observable.create<FeedItem> { emitter ->
            emitItems(itemIterator, emitter)
        }.subscribeOnComputation()
    }

    /**
     * Normalizes an item before it reaches the page and listeners. Groups and albums with children
     * get a mutable copy of their child list, storyboard preparation and a recursive pass that
     * gives each child the parent's positionInFeed. Other items have a blank excerpt turned into
     * null, and plainText and strippedExcerptText are read without using the values, so only what
     * their getters do has any effect.
     */
    fun prepareItem(item: FeedItem) {
        val items = item.items
        if (items != null && (item.isGroup || item.isAlbum)) {
            item.items = items.toMutableList()
            if (item.isStoryBoard) {
                StoryboardUtils.prepare(item)
            }
            item.items?.forEach { childItem ->
                prepareItem(childItem)
                childItem.positionInFeed = item.positionInFeed
            }
        } else {
            item.excerptText?.let {
                if (it.isBlank()) {
                    item.excerptText = null
                }
            }
            item.plainText
            item.strippedExcerptText
        }
    }
}
