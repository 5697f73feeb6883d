package flipboard.service

import android.view.View
import app.rx.EventBus
import ext.SectionCallback
import flipboard.io.SectionCache
import flipboard.model.FeedSection.AdHint
import flipboard.model.AdMetricValues
import flipboard.model.FeedItem
import flipboard.model.FeedSectionLink
import flipboard.model.Image
import flipboard.model.Metric
import flipboard.model.TocSection
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.schedulers.Schedulers
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.concurrent.CopyOnWriteArrayList
import io.reactivex.rxjava3.core.Observable

/**
 * One feed section (topic, magazine, profile, board, ...). The user-facing identity lives in
 * [tocSection]; the server's extra section data lives in [meta]; the feed content is [items].
 *
 * [sectionId] is the id the section was created with and never changes. [remoteId] is the id the
 * server currently knows it by; it starts equal to [sectionId] and is replaced when the server
 * sends a new one.
 */
class Section(val tocSection: TocSection) {

    /**
     * A section built from its link fields; the private flag is the magazine's visibility.
     */
    constructor(
        remoteId: String,
        feedType: String?,
        title: String?,
        service: String?,
        imageUrl: String?,
        isPrivate: Boolean,
    ) : this(TocSection(remoteId).also {
        it.feedType = feedType
        it.title = title
        it.service = service
        it.image = imageUrl?.let { url -> Image(url) }
        it._private = isPrivate
    })

    /** A section from a listed [tocSection], shown under [title] when one is given. */
    constructor(tocSection: TocSection, title: String?) : this(tocSection.also { if (title != null) it.title = title })

    val sectionId: String = tocSection.remoteid.orEmpty()

    var remoteId: String
        get() = tocSection.remoteid.orEmpty()
        set(value) {
            tocSection.remoteid = value
        }

    val title: String?
        get() = tocSection.title

    val feedType: String?
        get() = tocSection.feedType

    val service: String?
        get() = tocSection.service

    val imageUrl: String?
        get() = tocSection.image?.getLargestAvailableUrl()

    val userId: String?
        get() = tocSection.userid

    val boardId: String?
        get() = tocSection.boardId

    val meta = Meta()

    /**
     * Feed events of this section only; the listener of the section screen reads it.
     */
    val eventBus = EventBus<SectionEvent>()

    /**
     * Items as of the last completed update. Replaced as a whole, never changed in place.
     */
    var items: List<FeedItem> = emptyList()

    /**
     * Items shown next to the feed as similar articles; kept apart from [items].
     */
    val similarItems: MutableList<FeedItem> = ArrayList()

    /**
     * Sidebar items of the last update that sent any. Items of a running update collect in
     * [pendingSidebarItems] until [endUpdate].
     */
    var sidebarItems: List<FeedItem> = emptyList()
        private set
    private val pendingSidebarItems = ArrayList<FeedItem>()

    private val observers = CopyOnWriteArrayList<SectionCallback<Section?, Field, Any?>>()

    private var updating = false
    private var justCreated = false

    /**
     * Id of the item pinned to the top of the section, in a subject so views can follow it.
     * An empty string stands for no pinned item, as the subject holds no null.
     */
    private val pinnedItemId = BehaviorSubject.createDefault("")
    private var loadMoreRequested = false
    private var refreshRequired = false
    private var refreshed = false
    private var lastUpdateTime = 0L
    private var nextPageKey: String? = null

    /**
     * A page key given by whoever built the section rather than by the server. It stays when the
     * feed ends, and [getNextPageKey] prefers it.
     */
    var fixedPageKey: String? = null

    /** The ad metric values that came with this section from a promoted item, reported with its usage. */
    var adMetricValues: AdMetricValues? = null
        private set

    fun applyMetricValues(metricValues: AdMetricValues?) {
        adMetricValues = metricValues
    }

    /**
     * How the section looks when it has no content, as the server last sent it (null for the
     * normal look).
     */
    var noContentDisplayStyle: String? = null
        private set

    /**
     * True once the server said there is nothing more to load.
     */
    var isEndOfFeed = false

    var isFavorite = false

    /**
     * Where the section was opened from, for usage logging: the ad that led here (0 for none),
     * its type, the section it was reached from, and whether a deep link opened it.
     */
    var adId = 0
    var adType: String? = null
    var referringSectionId: String? = null
    var isBranchDeepLink = false

    val isTopic: Boolean
        get() = feedType == "topic"

    /**
     * A topic that is its own root: it names no root topic, or names itself.
     */
    val isRootTopic: Boolean
        get() = isTopic && meta.rootTopic.let { it == null || isSameTopic(it, remoteId) }

    val isMagazine: Boolean
        get() = feedType == "magazine"

    val isBoard: Boolean
        get() = boardId != null || feedType == "board"

    /**
     * A board of sources the user picked by hand, not grown from a topic: it is edited through its
     * menu (title, description, sources) rather than the topic customize sheet.
     */
    val isSimpleFeed: Boolean
        get() = isBoard && meta.rootTopic == null
    /** A root topic, whose subtopics the user can pick. */
    fun isCustomizableTopic(): Boolean = isRootTopic
    /** A publisher's section, whose sources the user can pick. */
    fun isCustomizableSource(): Boolean = feedType == "source"
    /** A board made from topics the user picked, which the user can change. */
    fun isCustomizableBoard(): Boolean = isCustomBoard && canEdit()
    /** A board made from topics the user picked, rather than one the server offers. */
    val isCustomBoard: Boolean
        get() = boardId != null && !isTopic
    /** A board the user owns. */
    val isUserBoard: Boolean
        get() = isBoard && canEdit()
    /** The remote id of the profile this section belongs to, when it names one. */
    val profileRemoteId: String?
        get() = meta.profileSectionLink?.remoteid

    val isProfile: Boolean
        get() = feedType == "profile"

    /**
     * The type a link to this section carries: "author" for a user's profile, "section" otherwise.
     */
    fun linkType(): String = if (isProfile) "author" else "section"

    /**
     * A community group, joined through [Meta.joinTarget].
     */
    val isGroup: Boolean
        get() = feedType == "community"

    /**
     * Client-built sections are never fetched from the server, so they cannot be refreshed.
     */
    /** How the feed's cards are drawn, as the server's section metadata says. */
    val nglFeedConfig: flipboard.model.NglFeedConfig?
        get() = meta.nglFeedConfig

    /** The user blocked the author of this (profile) section. */
    val isBlocked: Boolean
        get() = tocSection.isBlockingAuthor

    /** The usage-event category of what happens in this section. */
    val usageCategory: flipboard.toolbox.usage.UsageEvent.EventCategory
        get() = if (isMagazine) flipboard.toolbox.usage.UsageEvent.EventCategory.magazine else flipboard.toolbox.usage.UsageEvent.EventCategory.section

    /**
     * Copies this magazine's title and description, as the server last sent them, onto the user's
     * own record of the magazine.
     */
    fun updateMagazine() {
        val user = FlipboardManager.instance.user
        val magazine = user.magazines.firstOrNull { it.remoteid == sectionId } ?: return
        magazine.title = title
        magazine.description = tocSection.description
        user.updateMagazine(magazine)
    }

    /** A synthetic section is built on the device for one visit; its items are not kept. */
    val isTransient: Boolean
        get() = isSynthetic()

    /** The server's report page for this feed, or null. */
    val feedbackUrl: String?
        get() = meta.feedbackUrl

    val isReportable: Boolean
        get() = meta.reportable

    val isReadOnly: Boolean
        get() = meta.readOnly

    val isCustomizationDisabled: Boolean
        get() = meta.customizationDisabled

    /** The section exists to show one item, opened at once. */
    val isSingleItem: Boolean
        get() = meta.singleItem

    val isRefreshDisabled: Boolean
        get() = isSynthetic()

    fun isPrivate(): Boolean = tocSection._private

    /**
     * The section belongs to the user when its user id is the user's.
     */
    fun isOwnedBy(user: User): Boolean = userId != null && userId == user.uid

    /**
     * Only the current user's own sections can be edited.
     */
    fun canEdit(): Boolean = isOwnedBy(FlipboardManager.instance.user)

    /**
     * A user can follow the section unless it is made on the client, shows a single item, or is
     * the user's own profile.
     */
    fun isFollowable(user: User): Boolean =
        !isSynthetic() && !isSingleItem && !(isProfile && isOwnedBy(user))

    /** The section can be personalized: a topic or one of the user's own boards, unless the server turned it off. */
    val isPersonalizable: Boolean
        get() = !isCustomizationDisabled && (isCustomizableTopic() || isCustomizableBoard())

    /**
     * The section's count named [name] ("follower", "magazine", ...) from its social data: the
     * profile metric of that type, or for followers the subscriber count. Emits nothing when the
     * server has no such count, and nothing on a failed request.
     */
    fun getMetric(name: String): Observable<Metric> =
        FlipboardManager.instance.getFlap().getClient().getCommentary(listOf(remoteId), true)
            .subscribeOn(Schedulers.io())
            .flatMapIterable { result ->
                val social = result.items.firstOrNull { remoteIdsMatch(it.id, remoteId) }
                val metric = social?.profileMetrics?.firstOrNull { it.type == name }
                    ?: social?.subscribersCount?.takeIf { name == "follower" }?.let { count ->
                        Metric().apply {
                            type = name
                            value = app.feed.formatCount(count)
                            raw = count.toLong()
                        }
                    }
                listOfNotNull(metric)
            }
            .onErrorResumeNext { Observable.empty() }

    /** A magazine's contributors, as the feed's section metadata last listed them. */
    var commentaries: List<flipboard.model.Commentary>? = null

    /**
     * Follows the magazine [magazineTarget] for [userId] on the server; [callback] hears the
     * server's answer on the main thread.
     */
    fun followMagazine(magazineTarget: String, userId: String, callback: ServiceRequests.Callback<Map<String, Any>>) {
        FlipboardManager.instance.flap.api.followMagazine(magazineTarget, userId)
            .subscribeOn(Schedulers.io())
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result["success"] == true) callback.onSuccess(result) else callback.onFailure(errorOf(result))
            }, { callback.onFailure(it.message) })
    }

    /**
     * Takes [contributor] off the magazine [magazineTarget] on the server and, once it is gone
     * there, out of [commentaries]; [callback] hears the answer on the main thread.
     */
    fun removeContributor(
        magazineTarget: String,
        contributor: flipboard.model.Commentary,
        callback: UserStore.SectionCallback<Map<String, Any>>
    ) {
        FlipboardManager.instance.flap.api.removeContributor(magazineTarget, contributor.userid)
            .subscribeOn(Schedulers.io())
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result["success"] == true) {
                    commentaries = commentaries?.filter { it.userid != contributor.userid }
                    callback.onSuccess(result)
                } else {
                    callback.onError(errorOf(result))
                }
            }, { callback.onError(it.message) })
    }

    private fun errorOf(result: Map<String, Any>): String? =
        (result["displaymessage"] ?: result["errormessage"])?.toString()

    /**
     * Whether the current user follows this section.
     */
    val isFollowing: Boolean
        get() = FlipboardManager.instance.user.isFollowing(this)

    /**
     * The key the home carousel knows this section by when it is removed or opted out.
     */
    val favoriteKey: String
        get() = remoteId

    fun isSynthetic(): Boolean = remoteId.removePrefix("auth/").startsWith("flipboard/synthetic/")

    fun hasRemoteId(remoteId: String?): Boolean = remoteIdsMatch(this.remoteId, remoteId)

    /**
     * Two Section objects are the same section when their remote ids match, "auth/" aside.
     */
    fun isSameAs(other: Section?): Boolean = other != null && (other === this || remoteIdsMatch(remoteId, other.remoteId))

    fun addObserver(observer: SectionCallback<Section?, Field, Any?>) {
        observers.addIfAbsent(observer)
    }

    fun removeObserver(observer: SectionCallback<Section?, Field, Any?>) {
        observers.remove(observer)
    }

    fun notifyObservers(field: Field, arg: Any?) {
        for (observer in observers) {
            observer.notify(this, field, arg)
        }
    }

    fun isUpdating(): Boolean = updating

    fun setUpdating(updating: Boolean) {
        this.updating = updating
    }

    /**
     * Set for a section the user has just created, until whoever shows it first has read it.
     */
    fun isJustCreated(): Boolean = justCreated

    fun setJustCreated(justCreated: Boolean) {
        this.justCreated = justCreated
    }

    fun pinItem(itemId: String?) {
        pinnedItemId.onNext(itemId ?: "")
    }

    fun unpinItem() {
        pinnedItemId.onNext("")
    }

    /**
     * Whether the item with [itemId] is the pinned one: the current answer first, then every
     * change, until [view] is detached from its window.
     */
    fun observePinned(view: View, itemId: String?): Observable<Boolean> {
        val detached = Observable.create<Unit> { emitter ->
            val listener = object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {}

                override fun onViewDetachedFromWindow(v: View) {
                    emitter.onNext(Unit)
                }
            }
            view.addOnAttachStateChangeListener(listener)
            emitter.setCancellable { view.removeOnAttachStateChangeListener(listener) }
        }
        return pinnedItemId.map { pinned -> itemId != null && pinned == itemId }
            .distinctUntilChanged()
            .takeUntil(detached)
    }

    fun isLoadMoreRequested(): Boolean = loadMoreRequested

    fun setLoadMoreRequested(loadMoreRequested: Boolean) {
        this.loadMoreRequested = loadMoreRequested
    }

    /**
     * The server asked for a full refresh; load-more is refused until one succeeds.
     */
    fun isRefreshRequired(): Boolean = refreshRequired

    fun setRefreshRequired(refreshRequired: Boolean) {
        this.refreshRequired = refreshRequired
    }

    fun isRefreshed(): Boolean = refreshed

    fun setRefreshed(refreshed: Boolean) {
        this.refreshed = refreshed
    }

    fun getLastUpdateTime(): Long = lastUpdateTime

    fun setLastUpdateTime(lastUpdateTime: Long) {
        this.lastUpdateTime = lastUpdateTime
    }

    fun getNextPageKey(): String? = fixedPageKey ?: nextPageKey

    fun setNextPageKey(nextPageKey: String?) {
        this.nextPageKey = nextPageKey
    }

    fun hasFixedPageKey(): Boolean = fixedPageKey != null

    /**
     * No more pages: the feed ended or there is no page key to ask with.
     */
    fun isEof(): Boolean = isEndOfFeed || getNextPageKey().isNullOrBlank()

    fun setNoContentDisplayStyle(noContentDisplayStyle: String?) {
        this.noContentDisplayStyle = noContentDisplayStyle
    }

    fun addSidebarItem(item: FeedItem) {
        synchronized(pendingSidebarItems) {
            pendingSidebarItems.add(item)
        }
    }

    /**
     * Appends items that arrived outside a feed update, such as an item opened from elsewhere.
     */
    fun addItems(newItems: List<FeedItem>) {
        items = items + newItems
    }

    /**
     * An item is new when no item of the current list has its id.
     */
    /** The item with this id among the section's items, or null. */
    fun findItem(itemId: String?): FeedItem? = items.firstOrNull { itemId != null && it.id == itemId }

    fun isNewItem(item: FeedItem): Boolean = items.none { it.id != null && it.id == item.id }

    /**
     * The server says the login for this section's service has expired. What was loaded with it
     * can no longer be paged, so the next update must be a full refresh.
     */
    fun handleRelogin() {
        refreshRequired = true
    }

    /**
     * Ends a feed update: sidebar items it received replace the previous ones. An update that
     * sent none keeps the previous ones.
     */
    fun endUpdate() {
        synchronized(pendingSidebarItems) {
            if (pendingSidebarItems.isNotEmpty()) {
                sidebarItems = ArrayList(pendingSidebarItems)
                pendingSidebarItems.clear()
            }
        }
    }

    /**
     * Stores the section and its content so it can be shown again without a fetch.
     */
    fun save() {
        SectionCache.save(this)
    }

    /**
     * The events that rebuild the current list from scratch: metadata, a reset, every item, and
     * the end.
     */
    fun replayEvents(): Observable<SectionEvent> {
        val events = ArrayList<SectionEvent>(items.size + 3)
        events.add(SectionEvent.Updated(false))
        events.add(SectionEvent.Cancelled(false))
        items.mapTo(events) { SectionEvent.Item(false, it) }
        events.add(SectionEvent.Finished(false))
        return Observable.fromIterable(events)
    }

    override fun toString(): String = "Section[$remoteId, $title]"

    /**
     * Section data from the server's metadata item.
     */
    class Meta {
        var mastheadLogoLight: Image? = null
        var mastheadLogoDark: Image? = null
        var mastHeadAvatarLight: Image? = null
        var numbered = false
        var topicImage: Image? = null
        var magazineContributorsCanInviteOthers = false
        var contentService: String? = null
        var partnerId: String? = null
        var campaignTarget: String? = null
        var authorDisplayName: String? = null
        var authorUsername: String? = null
        var authorImage: Image? = null
        var authorDescription: String? = null
        var verifiedType: String? = null
        var magazineTarget: String? = null
        var magazineVisibility: MagazineVisibility? = null
        var magazineBellNotificationsEnabled = false
        var canAddToFlipboard = true
        var canShare = true
        var isMember = false
        var joinTarget: String? = null
        var reason: String? = null
        var reasonSimple: String? = null
        var sponsoredAuthor: String? = null
        var adHints: List<AdHint>? = null
        var sourceURL: String? = null
        var videoIcon = false
        var nglFeedConfig: flipboard.model.NglFeedConfig? = null
        var noItemsText: String? = null
        var rootTopic: String? = null
        var dynamicFeed = false
        var profileSectionLink: FeedSectionLink? = null
        var feedbackUrl: String? = null
        var reportable = false
        var readOnly = false
        var customizationDisabled = false
        var singleItem = false
    }

    /**
     * What changed, as sent to [addObserver] observers.
     */
    enum class Field {
        END_UPDATE,
        EXCEPTION,
    }

    /**
     * Events of one section. Feed updates post Loading, Cancelled, Updated, Item, Finished, Error
     * and Relogin on the section's [eventBus]; MembershipChanged goes on [sectionEventsBus].
     * Not sealed: listeners handle only the events they need.
     */
    abstract class SectionEvent {
        /**
         * True when the event belongs to a load-more fetch; false for a refresh and for events
         * that belong to no fetch.
         */
        open val isLoadMore: Boolean
            get() = false

        /** A fetch was asked for. */
        class Loading(override val isLoadMore: Boolean) : SectionEvent()

        /** The first item of a fetch arrived; a full reload drops what is shown. */
        class Cancelled(override val isLoadMore: Boolean) : SectionEvent()

        /** The server's section metadata was applied to [meta]. */
        class Updated(override val isLoadMore: Boolean) : SectionEvent()

        /** A refresh to be tracked, with its description. */
        class Refresh(val info: String?) : SectionEvent()

        class Item(override val isLoadMore: Boolean, val item: FeedItem) : SectionEvent()

        /** The fetch ended and [items] holds its result. */
        class Finished(override val isLoadMore: Boolean) : SectionEvent()

        class Error(override val isLoadMore: Boolean, val throwable: Throwable?) : SectionEvent()

        /** The server wants the user to log in again; message is its text, if any. */
        class Relogin(val message: String?) : SectionEvent()

        class MembershipChanged(private val section: Section) : SectionEvent() {
            fun section(): Section = section
        }
    }

    abstract class Change {
        /** A manual refresh that brought nothing new. */
        class Refreshed(val section: Section) : Change()
    }

    companion object {
        /**
         * Events about sections in general, such as a group membership change.
         */
        @JvmField
        val sectionEventsBus = EventBus<SectionEvent>()

        private val changeBus = EventBus<Change>()

        @JvmStatic
        fun getChangeBus(): EventBus<Change> = changeBus

        /**
         * Remote ids match when equal once an "auth/" prefix is dropped from each.
         */
        @JvmStatic
        fun remoteIdsMatch(a: String?, b: String?): Boolean =
            a != null && b != null && a.removePrefix("auth/") == b.removePrefix("auth/")

        /**
         * Topic ids come percent-encoded or not and in any case; they name the same topic when
         * they match once decoded, ignoring case.
         */
        @JvmStatic
        fun isSameTopic(a: String?, b: String?): Boolean =
            a != null && b != null && remoteIdsMatch(URLDecoder.decode(a, "UTF-8").lowercase(), URLDecoder.decode(b, "UTF-8").lowercase())

        /**
         * The remote id of a user's profile section.
         */
        @JvmStatic
        fun forUserId(userId: String): String = "flipboard/user%2F$userId"

        /**
         * The remote id of a profile section looked up by user name.
         */
        @JvmStatic
        fun forUsername(username: String): String = "flipboard/username%2F" + URLEncoder.encode(username, "UTF-8")
    }
}
