/*
 * Builds and runs the scrolling feed screen for one section: an optional header bar and topic
 * header, a pull-to-refresh wrapper and a RecyclerView backed by SectionFeedAdapter. The init
 * block assembles the views in dependency order. onCreate subscribes to the section's event
 * stream, to follow, ad-placement and consent streams, and either starts a fresh load or replays
 * past events to restore a saved scroll position. Section events go through handleSectionEvent
 * into the adapter. Each forward scroll advances lastPlacedIndex and adOffset, which
 * placeAdsIfReady hands to FLAdManager; the manager calls back through getPlacedAds and
 * tryToPlaceAd. A Cancelled event that is not a load-more clears the adapter and resets all of
 * that ad state.
 */
package app.feed.items2

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import java.util.TreeMap
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import actions.ActionDispatcher
import ads.AdOptions
import app.R
import com.flipboard.data.models.ValidSectionLink
import extensions.AdEventBus
import app.ext.DimensionUtils
import app.ext.applySchedulers
import app.ext.getAttrColor
import app.ext.observeOnMain
import flipboard.activities.FlipboardActivity
import flipboard.consent.ConsentHelper
import flipboard.gui.ActivePageRecyclerViewWrapper
import flipboard.gui.OffsetItemDecoration
import flipboard.gui.OverflowMenu
import flipboard.gui.board.BaseItemViewModel
import flipboard.gui.board.BoardCustomizePresenter
import flipboard.gui.board.SectionBoardHelper
import flipboard.gui.board.SectionMagazineActions
import flipboard.gui.section.ActionRequest as ActionContext
import flipboard.gui.section.CustomizeTopicSheet
import flipboard.gui.section.FeedActionsViewModel
import flipboard.gui.section.SectionMenuActions
import flipboard.gui.section.ItemOpener
import flipboard.gui.section.ItemOpenerHelper
import flipboard.gui.section.MembershipSheet
import flipboard.gui.section.SectionRemover
import flipboard.gui.section.SectionViewUsageTracker
import flipboard.gui.section.ActionRequest
import flipboard.gui.section.NavTarget
import flipboard.gui.section.ShareInfo
import flipboard.gui.section.SimilarArticleHandler
import flipboard.gui.viewHolders
import flipboard.model.Ad
import flipboard.model.FeedItem
import flipboard.model.toValidItem
import flipboard.service.ActivityTracker
import flipboard.service.FLAdManager
import flipboard.service.FeedItemSaver
import flipboard.service.FeedUpdater
import flipboard.service.FlipboardManager
import flipboard.service.FollowingChanged
import flipboard.service.RefreshTracker
import flipboard.service.Section
import flipboard.service.User
import flipboard.toolbox.usage.UsageEvent
import rx.ObserverAdapter
import app.preference.internal.FeatureFlagsSettingsFragment
import usage.UsageEventFactory
import util.ComposeHelper
import app.feed.Logger as DatabaseCursor
import app.feed.LocationErrorReporter as ErrorReporter
import app.feed.SectionActions as ItemActionHandler
import app.feed.SectionStates
import app.feed.UserCommsManager
import util.SectionError
import app.feed.SocialHelper
import util.UsageHelper
import app.feed.bindTo
import util.flipboardActivity
import topic.header.TopicHeaderView

/**
 * Feed view model for one section, built on BaseItemViewModel with the section, shared model and
 * navFrom. navTopInset shifts the list decoration, the refresh spinner and the ad width.
 * parentSection, when given, takes the section's place for title clicks, personalize and
 * follow-state checks.
 */
class SectionFeedView(
    private val activity: FlipboardActivity,
    model: SectionStates,
    section: Section,
    navFrom: String,
    showHeader: Boolean,
    isTabletLayout: Boolean,
    navTopInset: Int = 0,
    private val onAdClickField: ((ValidSectionLink) -> Unit)? = null,
    private val parentSection: Section? = null,
    private val sectionLinks: List<ValidSectionLink>? = null,
    activityListener: ActionDispatcher.ActionCallback? = null,
    sourceSection: Section? = null,
    item: FeedItem? = null,
    tabletFullScreen: Boolean = false,
    filter: UsageEvent.Filter? = null
) : BaseItemViewModel(section, model, navFrom) {

    companion object {
        /**
         * Debug lines go out only when this logger is enabled. The tag is the bare appTag for the
         * MAIN logger and appTag plus this logger's name otherwise.
         */
        private val log = DatabaseCursor.create("curated package")
    }

    /**
     * Lazily fetches a FeedActionsViewModel scoped to the activity. The share, flip,
     * customize-topic and membership menu handlers all go through it.
     */
    private val viewModel by activity.viewModels<FeedActionsViewModel>()

    // region Ad Properties
    private var lastPlacedIndex = -1

    /**
     * The manager reads current ad positions through getPlacedAds and asks this view to insert an
     * ad through tryToPlaceAd. lastPlacedIndex, declared just above, starts at -1 until a first
     * layout or scroll gives it a real adapter position.
     */
    private val adManager = FLAdManager(
        activity,
        false,
        adOptions = AdOptions(),
        placedAdsProvider = ::getPlacedAds,
        adPlacer = ::tryToPlaceAd
    )
    private val sectionConfig = section.nglFeedConfig
    /**
     * Shares the same FLAdManager instance with the adapter, which receives both.
     */
    private val adCoordinator = AdCoordinator(activity, adManager)

    /**
     * Read once at construction and handed to the adapter; a later rotation does not change it.
     */
    private val screenWidth = DimensionUtils.getScreenWidth()
    /**
     * Assigned in init from screen height, margins and navTopInset, depending on the layout.
     */
    private val adWidth: Int
    // endregion

    // region UI Properties
    private val showHeader = showHeader
    private val isTabletLayout = isTabletLayout
    private val navTopInset = navTopInset
    /**
     * Vertical and not reversed. getLinearLayoutManager returns this instance, and it answers
     * every visible-position query below.
     */
    private val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
    private val usageTracker: SectionViewUsageTracker
    private val pageWrapper: ActivePageRecyclerViewWrapper
    /**
     * Null on tablet layouts and in tablet full screen. Every later use goes through a safe call,
     * so those layouts skip header binding, follow-state updates and tips.
     */
    @SuppressLint("InflateParams")
    private val sectionHeaderWithBack: SectionHeaderView?
    private val headerLayout: LinearLayout
    /**
     * Either headerLayout itself or a wide-screen FrameLayout that wraps it; getContentView
     * returns this.
     */
    private val rootView: View
    private val feedEventHandler: ItemActionHandler
    private val feedAdapter: SectionFeedAdapter
    // endregion

    // region RecyclerView Properties
    private val recyclerView: RecyclerView
    /**
     * Comes from pageWrapper; its spinner is switched on and off by section events.
     */
    private val swipeRefresh: SwipeRefreshLayout

    /**
     * Counts the feed items passed since the last ad seen in a scrolled range. It is reset to 0
     * when a range contains an ad, and it is passed to requestAds.
     */
    private var adOffset = 0

    /**
     * Set when an ad request is blocked by missing consent. The consent subscription in onCreate
     * clears it and retries.
     */
    private var waitingForConsent = false

    /**
     * Becomes true on the first Cancelled event. Before that, Item events only show the spinner
     * and Finished adds all items at once; after it, Item events add items one at a time.
     */
    private var sectionLoaded = false

    /**
     * Callbacks for the stages of an ad's life: loaded, bound to a view, clicked and dismissed.
     */
    interface AdListener {
        fun onAdLoaded(ad: Ad)
        fun onAdViewBound(ad: Ad, view: View)
        fun onAdClicked(ad: Ad)
        fun onAdDismissed(ad: Ad)
    }
    // endregion

    // region Initialization
    init {
        // Example for a tablet: screen height 2000, start/end padding 48, inset 100 and toolbar 60
        // give 2000 − 48 − 100 − 60 = 1792. For a phone with padding_widest 64 the result is 2000
        // − 64 − 100 = 1836.
        adWidth = if (isTabletLayout) {
            val leftMargin = activity.resources.getDimensionPixelSize(R.dimen.ngl_main_padding_start_end)
            val rightMargin = activity.resources.getDimensionPixelSize(R.dimen.toolbar_height_with_shadow)
            DimensionUtils.getScreenHeight(activity) - leftMargin - navTopInset - rightMargin
        } else {
            val padding = activity.resources.getDimensionPixelSize(R.dimen.padding_widest)
            DimensionUtils.getScreenHeight(activity) - padding - navTopInset
        }

        // Created before the adapter, which receives it through getUsageTracker.
        usageTracker = SectionViewUsageTracker(true, isTabletLayout, parentSection, sourceSection, item, filter)

        // Created before the header because the header's fade callback registers on this wrapper.
        pageWrapper = ActivePageRecyclerViewWrapper(activity)
        // The header bar is built only for the phone layout outside tablet full screen.
        if (!isTabletLayout && !tabletFullScreen) {
            sectionHeaderWithBack = SectionHeaderView(activity).apply {
                // When the view was reached from a push notification, back goes through
                // handleBackPressed, which leads home or finishes the briefing. Otherwise it
                // simply finishes the activity.
                backButton.setOnClickListener { view ->
                    if (model.navFrom == "push_notification") {
                        handleBackPressed(this)
                    } else {
                        flipboardActivity().finish()
                    }
                }
                // Unlike the back button, this one always goes through handleBackPressed, whatever
                // navFrom is.
                flipboardButton.setOnClickListener { view ->
                    handleBackPressed(this)
                }
                // The click goes to onSectionTitleClicked with this view and the header, so
                // parent-section context can go along.
                sectionTitleView.setOnClickListener { v -> onSectionTitleClicked(this@SectionFeedView, this, section, v) }
                shareButton.setOnClickListener { view -> onShareClicked(this@SectionFeedView, view) }
                flipButton.setOnClickListener { view ->
                    onFlipClicked(this@SectionFeedView, view)
                }
                flipComposeButton.setOnClickListener { view ->
                    onComposeClicked(section, this, view)
                }
                personalizeButton.setOnClickListener { view ->
                    onPersonalizeClicked(this@SectionFeedView, section, this, view)
                }
                // Assigned before bind, so the header already carries it on the first bind.
                this.navFrom = "layout"
                // The header is bound again with the same arguments on every Updated section
                // event.
                bind(section, parentSection, sectionLinks, showHeader)
                overflowButton.setOnClickListener { view ->
                    showOverflowMenu(this, section, this@SectionFeedView, view)
                }
            }
        } else {
            sectionHeaderWithBack = null
        }

        // Vertical stack: a fixed-height header bar, then the optional topic header, then
        // pageWrapper filling the remaining space.
        headerLayout = LinearLayout(activity).apply {
            setBackgroundColor(getAttrColor(flipboardActivity(), R.attr.gray_lightest))
            orientation = LinearLayout.VERTICAL

            sectionHeaderWithBack?.let { headerView ->
                addView(
                    headerView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    flipboardActivity().resources.getDimensionPixelSize(R.dimen.padding_widest)
                )
                // Fades the section title out while the header scrolls away
                pageWrapper.setOnHeaderViewVisibilityChange { visibility ->
                    val offset = visibility.toFloat()
                    // The value from the callback is mapped onto a 0–50 fade band. For example, 20
                    // gives alpha (50 − 20) / 50 = 0.6; at 50 the title reaches alpha 0, and above
                    // 50 it is also made invisible.
                    if (offset <= 50.0f) {
                        headerView.sectionTitleView.apply {
                            alpha = (50.0f - offset) / 50.0f
                            this.visibility = View.VISIBLE
                        }
                    } else {
                        headerView.sectionTitleView.apply {
                            alpha = 0.0f
                            this.visibility = View.INVISIBLE
                        }
                    }
                }
            }

            // A topic's own page (phone layout) shows the topic header under the bar: its tag,
            // followers, follow, personalize and its subsections.
            if (section.isTopic && showHeader && sectionHeaderWithBack != null) addView(TopicHeaderView(activity).apply { setItem(section, parentSection, navFrom, sectionLinks, null, onAdClickField) })
            // Full size in both directions; tablets add a top margin equal to the main start/end
            // padding.
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            params.topMargin = if (isTabletLayout) resources.getDimensionPixelSize(R.dimen.ngl_main_padding_start_end) else 0
            addView(pageWrapper, params)
        }

        // On wide screens the content is centred at max_content_width inside a white frame;
        // otherwise headerLayout is the root.
        rootView = if (FlipboardManager.instance.isWideScreen) {
            FrameLayout(activity).apply {
                setBackgroundColor(getAttrColor(flipboardActivity(), R.attr.white))
                addView(
                    headerLayout,
                    FrameLayout.LayoutParams(
                        flipboardActivity().resources.getDimensionPixelSize(R.dimen.max_content_width),
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER
                    )
                )
            }
        } else {
            headerLayout
        }

        // Built after rootView is assigned, because it is given getContentView(). Mute changes
        // come back through notifyMutedSourcesChanged, and similar articles come back through
        // tryInsertSimilarArticle.
        feedEventHandler = ItemActionHandler(
            activity,
            parentSection,
            section,
            onAdClickField,
            model,
            item,
            getContentView(),
            ::notifyMutedSourcesChanged,
            "layout",
            SimilarArticleHandler(section, ::tryInsertSimilarArticle)
        )

        // Gets the layout manager, the ad manager, the coordinator, both widths and the usage
        // tracker, so all of them must already exist at this point.
        feedAdapter = SectionFeedAdapter(
            activity,
            getLinearLayoutManager(),
            adManager,
            section,
            parentSection,
            sectionLinks,
            activityListener,
            feedEventHandler,
            adCoordinator,
            sectionConfig,
            isTabletLayout,
            screenWidth,
            adWidth,
            getUsageTracker()
        )

        // The list is the wrapper's RecyclerView. The first decoration is the navTopInset offset;
        // the adapter's own decoration follows it.
        recyclerView = pageWrapper.recyclerView.apply {
            layoutManager = getLinearLayoutManager()
            adapter = feedAdapter
            addItemDecoration(OffsetItemDecoration(1, navTopInset))
            addItemDecoration(feedAdapter.getItemDecoration())

            // Debug overlay only: outlines children whose adapter position the adapter reports as
            // highlighted.
            if (FeatureFlagsSettingsFragment.isDebugOverlayEnabled()) {
                ItemHighlighter { child: View -> SectionFeedAdapter.isHighlighted(getLinearLayoutManager().getPosition(child)) }.attachTo(this)
            }

            // lastPlacedIndex must start at the last visible position. If the list is already laid
            // out, that position is read now; otherwise a one-shot layout listener reads it. Both
            // paths write only while the value is still -1, so they never override a value already
            // set by scrolling.
            if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
                if (lastPlacedIndex == -1) {
                    lastPlacedIndex = getLinearLayoutManager().findLastVisibleItemPosition()
                }
            } else {
                addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                        // Removed first, so the listener runs only on the first layout pass.
                        v.removeOnLayoutChangeListener(this)
                        if (lastPlacedIndex == -1) {
                            lastPlacedIndex = getLinearLayoutManager().findLastVisibleItemPosition()
                        }
                    }
                })
            }
        }

        // Pull-to-refresh is disabled for sections with refresh turned off. The spinner starts at
        // navTopInset and rests action_bar_distance below it.
        swipeRefresh = pageWrapper.swipeRefreshLayout.apply {
            if (section.isRefreshDisabled) {
                isEnabled = false
            }
            setColorSchemeResources(R.color.orange)
            // Only starts an update; the spinner is cleared later by Finished or Error section
            // events.
            setOnRefreshListener { onRefreshRequested(section) }
            setProgressViewOffset(false, navTopInset, flipboardActivity().resources.getDimensionPixelSize(R.dimen.action_bar_distance) + navTopInset)
        }
    }
    // endregion

    // region Lifecycle Methods
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Wrapper setup runs before any listener or subscription is attached to its RecyclerView.
        pageWrapper.initialize()

        getFeedRecyclerView().addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Runs on idle only while the view is active. It caches the next five items and
                // stores the current item's id under this section in savedPositions. With no
                // current item it stores null, which a later onCreate treats as nothing to
                // restore.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && isActive()) {
                    cacheFeedItems(feedAdapter.getUpcomingItems(5))
                    feedAdapter.getCurrentItem().also {
                        getModel().savedPositions[getSection()] = it?.payload?.id
                        if (it != null) {
                            if (log.isEnabled) {
                                Log.d(
                                    if (log == DatabaseCursor.MAIN) DatabaseCursor.appTag else DatabaseCursor.appTag + ": " + log.name,
                                    "[" + getSection().title + "] save position at item: " + it.payload.id + " - " + it.payload.title
                                )
                            }
                            // ItemHolder children are told when scrolling has settled, once per
                            // idle transition that has a current item.
                            for (holder in recyclerView.viewHolders()) {
                                if (holder is ItemHolder) {
                                    holder.onScrollSettled()
                                }
                            }
                        }
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolling (dy > 0) advances ad placement, so scrolling back up
                // never lowers lastPlacedIndex.
                if (dy > 0) {
                    getLinearLayoutManager().findLastVisibleItemPosition().also { topPosition ->
                        if (topPosition > lastPlacedIndex) {
                            // Asks the manager for ads between the last processed position and the
                            // new last visible one; the map keys are treated as adapter positions
                            // below.
                            adManager.getAdsInRange(lastPlacedIndex, false, topPosition, true).also { adMap ->
                                adMap.values.forEach { adHolder ->
                                    adHolder.ad.apply {
                                        // Each ad slot reached is reported to the section's
                                        // tracker, including "no-ad" slots.
                                        getModel().usageTrackers[getSection()]?.onAdSlotReached()

                                        // A "no-ad" slot is still tracked, as a SKIPPED
                                        // impression.
                                        if (ad_type == "no-ad") {
                                            adManager.trackImpression(adHolder.ad, adHolder.ad.impression_tracking_urls, FLAdManager.ImpressionEvent.SKIPPED)
                                        }

                                        // first() throws if no AdItem in the adapter holds this
                                        // holder, so every ad the manager returns here must
                                        // already be placed.
                                        val adItem = findAdHolderFor(adHolder)
                                        // This is the index among Selectable items only; it is -1
                                        // if the ad item is not Selectable.
                                        val nonAdPosition = indexOfNonAdItem(adItem)
                                        val drift = adItem.drift
                                        // The placement index and section id are written onto the
                                        // ad before the placement event is tracked.
                                        placementIndex = nonAdPosition
                                        sectionId = getSection().sectionId
                                        UsageEventFactory.trackAdPlacement(getSection(), nonAdPosition, adHolder.ad.position - 1, drift, adHolder.ad)

                                        if (log.isEnabled) {
                                            Log.d(
                                                if (log == DatabaseCursor.MAIN) DatabaseCursor.appTag else DatabaseCursor.appTag + ": " + log.name,
                                                "Ad placement usage event: Ad ${position - 1} at index $nonAdPosition, minPagesBeforeShown: $min_pages_before_shown, drift: $drift"
                                            )
                                        }
                                    }
                                }

                                // Highest ad position in the range, or -1 when the range holds no
                                // ads.
                                val largestPosition = adMap.keys.maxOrNull() ?: -1
                                // When an ad sits in the range, counting restarts from the item
                                // after it.
                                if (largestPosition > -1) {
                                    adOffset = 0
                                }

                                // Example: with lastPlacedIndex 4, an ad at 7 and topPosition 10,
                                // the slice is min(8, 10) to 11, so items 8–10 are counted onto a
                                // fresh adOffset. Without an ad, the slice is 5–10, added to the
                                // running offset. The min keeps the start at or below topPosition,
                                // so the slice never inverts.
                                feedAdapter.items.subList(
                                    minOf((maxOf(largestPosition, lastPlacedIndex) + 1), topPosition),
                                    topPosition + 1
                                ).also { adapterItems ->
                                    adOffset += ItemStateFactory.countItems(adapterItems)
                                    // Advanced before placeAdsIfReady, so the next request starts
                                    // after the newly counted items.
                                    lastPlacedIndex = topPosition
                                    placeAdsIfReady()
                                }
                            }
                        }
                    }
                }
            }
        })

        // After an ad is placed, pending usage items are flushed, and ads the manager holds past
        // lastPlacedIndex are cleared and removed from the adapter. The subscription is bound to
        // the RecyclerView.
        getSubscriptions().add(
            AdEventBus.events()
                .filter { it is AdEventBus.AdEvent.Placed }
                .doOnNext {
                    getModel().usageTrackers[getSection()]
                        ?.takeIf { it.hasPendingItems() }
                        ?.flush(getSection(), getNavFrom())

                    adManager.clearAdsAfter(lastPlacedIndex).also { removedPositions ->
                        feedAdapter.removeAds(removedPositions)
                    }
                }
                .bindTo(getFeedRecyclerView())
                .subscribe()
        )

        // Follow and unfollow events from the user are forwarded to the adapter so cards can
        // update their follow state.
        getSubscriptions().add(
            applySchedulers(FlipboardManager.instance.user.followEvents.events())
                .doOnNext { event ->
                    when (event) {
                        is User.Subscribed -> feedAdapter.onFollowed(event.target, event.details)
                        is User.Unsubscribed -> feedAdapter.onUnfollowed(event.target)
                    }
                }
                .bindTo(getContentView())
                .subscribeWith(ObserverAdapter())
        )

        // The header's follow state is refreshed only when the changed section matches
        // parentSection, or this section when there is no parent.
        getSubscriptions().add(
            applySchedulers(
                User.eventBus.events()
                    .filter { it is FollowingChanged }
                    .map { it as FollowingChanged }
            )
                .doOnNext { event ->
                    val currentSection = parentSection ?: getSection()
                    if (currentSection.sectionId == event.section.sectionId) {
                        sectionHeaderWithBack?.updateFollowState(currentSection)
                    }
                }
                .bindTo(getContentView())
                .subscribeWith(ObserverAdapter())
        )

        // Reports and mutes from the item menus: the user is answered and the cards go away.
        getSubscriptions().add(SectionMenuActions.bindItemEvents(getContentView(), activity, feedAdapter::shows, ::notifyMutedSourcesChanged))

        // A Cancelled event drops the saved position before it is handled, so a reload does not
        // jump back to the old item. A stream error stops the spinner, shows the general error and
        // reports the throwable.
        getSubscriptions().add(
            applySchedulers(getSection().eventBus.events())
                .doOnNext { event ->
                    if (event is Section.SectionEvent.Cancelled) {
                        getModel().savedPositions.remove(getSection())
                    }

                    handleSectionEvent(event)
                }
                .doOnError { throwable ->
                    swipeRefresh.isRefreshing = false
                    SectionError.show(
                        getContentView(),
                        activity,
                        R.string.section_error_general,
                        -1
                    )

                    ErrorReporter.report(throwable, "Error occurred during NGL feed processing")
                }
                .bindTo(getContentView())
                .subscribeWith(ObserverAdapter())
        )

        // With nothing saved and refresh allowed, a fresh update starts and the spinner shows
        // whatever updateSection returns. Otherwise past events are replayed, and a saved position
        // is restored once they finish.
        val savedPosition = getModel().savedPositions[getSection()]

        if (savedPosition == null && !getSection().isRefreshDisabled) {
            FeedUpdater.updateSection(getSection(), false, true).also { hasUpdates ->
                swipeRefresh.isRefreshing = hasUpdates
            }
        } else {
            if (log.isEnabled) {
                Log.d(
                    if (log == DatabaseCursor.MAIN) DatabaseCursor.appTag else DatabaseCursor.appTag + ": " + log.name,
                    "[" + getSection().title + "] try restore position at item: " + savedPosition
                )
            }

            getSubscriptions().add(
                applySchedulers(getSection().replayEvents())
                    .doOnNext { event ->
                        handleSectionEvent(event)

                        // Only a Finished event with a saved id triggers the scroll; the adapter
                        // resolves that id to its position.
                        if (savedPosition != null && event is Section.SectionEvent.Finished) {
                            feedAdapter.indexOfItem(savedPosition)
                                .also { targetPosition ->
                                    if (log.isEnabled) {
                                        Log.d(
                                            if (log == DatabaseCursor.MAIN) DatabaseCursor.appTag else DatabaseCursor.appTag + ": " + log.name,
                                            "[" + getSection().title + "] item found; restoring position to: " + savedPosition
                                        )
                                    }

                                    getFeedRecyclerView().scrollToPosition(targetPosition)
                                }
                        }
                    }
                    .bindTo(getContentView())
                    .subscribeWith(ObserverAdapter())
            )
        }

        // Only acts when an earlier placeAdsIfReady set waitingForConsent. The flag is cleared
        // before retrying, so one consent value triggers one retry.
        getSubscriptions().add(
            observeOnMain(ConsentHelper.getConsentStringSubject().events())
                .doOnNext { consentString ->
                    if (waitingForConsent) {
                        val adLog = FLAdManager.log
                        if (adLog.isEnabled) {
                            Log.d(
                                if (adLog == DatabaseCursor.MAIN) DatabaseCursor.appTag else DatabaseCursor.appTag + ": " + adLog.name,
                                "[" + getSection().title + "] consent ready is called, fetch an Ad"
                            )
                        }
                        waitingForConsent = false
                        placeAdsIfReady()
                    }
                }
                .doOnError { error -> ErrorReporter.report(error, null) }
                .subscribe()
        )
    }

    override fun onDestroy() {
        // Ads past the last processed position are cleared before the manager is released, and
        // both happen before the base class is destroyed.
        adManager.clearAdsAfter(lastPlacedIndex)
        adManager.release()
        super.onDestroy()
    }

    override fun onActivated() {
        super.onActivated()
        // On activation, the visible items are reported to the usage tracker and the next five are
        // cached.
        updateSectionItems(feedAdapter.getVisibleItems())
        cacheFeedItems(feedAdapter.getUpcomingItems(5))
        // The personalize tips point at the header's personalize button while it is shown: the For You
        // feed's tip, and the tip of a topic just added to Home on that topic's feed.
        sectionHeaderWithBack?.personalizeButton?.takeIf { it.visibility == View.VISIBLE }?.let { button ->
            if (getSection().hasRemoteId("auth/flipboard/coverstories")) UserCommsManager.showPersonalizeTip(activity, button)
            // The cover-stories tip shows only for the section whose remote id matches that
            // identifier. The topic-added tip is offered for any section while the button is
            // visible.
            UserCommsManager.showTopicAddedPersonalizeTip(activity, button, getSection())
        }
    }

    override fun onItemsDisplayed() {
        // Reports the currently visible items with the model's navFrom.
        getModel().usageTrackers[getSection()]?.trackItemsViewed(ItemStateFactory.toFeedItems(feedAdapter.getVisibleItems()), null, getSection(), getModel().navFrom)
    }

    override fun getDisplayedItems(): List<FeedItem> = ItemStateFactory.toFeedItems(feedAdapter.getVisibleItems())

    override fun onVisibilityChanged(isVisible: Boolean, animate: Boolean) {
        super.onVisibilityChanged(isVisible, animate)
        // The handler's listener, if any, is cancelled with true when the view is hidden and false
        // when it is shown.
        feedEventHandler.listener?.cancel(!isVisible)
    }
    // endregion

    // region Helper Methods
    private fun cacheFeedItems(items: List<ItemLayoutConfig>) {
        // The layout configs are turned into feed items, mapped with the section's transient flag,
        // and stored in the app-wide feed item cache.
        FeedItemSaver.toItemMap(ItemStateFactory.toFeedItems(items), false, getSection().isTransient)
            .also { cache -> FlipboardManager.instance.feedItemCache.store(cache) }
    }

    // Position of the ad among the items that count for ad placement
    private fun indexOfNonAdItem(adItem: AdItem): Int {
        // Returns -1 when the ad item is not among the Selectable items.
        return feedAdapter
            .items
            .filter { it is Selectable }
            .indexOf(adItem)
    }

    /**
     * Routes each section event to the adapter, the spinner and the trackers; the restore path in
     * onCreate also uses it for replayed events.
     */
    private fun handleSectionEvent(event: Section.SectionEvent) {
        when (event) {
            is Section.SectionEvent.Loading -> {
                // no-op
            }
            is Section.SectionEvent.Cancelled -> {
                // Marks the section as loaded even for a load-more cancel, so later Item events
                // are added one by one.
                sectionLoaded = true
                // A cancel that is not a load-more starts over: the adapter is emptied, ads past
                // lastPlacedIndex are cleared, the index returns to -1, the offset to 0, and the
                // floating views and manager are reset.
                if (!event.isLoadMore) {
                    feedAdapter.clear()
                    adManager.clearAdsAfter(lastPlacedIndex)
                    lastPlacedIndex = -1
                    adOffset = 0
                    pageWrapper.floatingViewCoordinator.reset()
                    adManager.reset()
                }
            }
            is Section.SectionEvent.Updated -> {
                // Magazines refresh their magazine data on each update.
                if (getSection().isMagazine) {
                    getSection().updateMagazine()
                }

                sectionHeaderWithBack?.bind(getSection(), parentSection, sectionLinks, showHeader)
            }
            is Section.SectionEvent.Refresh -> {
                // Each refresh is recorded with the feed type, section id, event info and layout.
                RefreshTracker.trackRefresh(getSection().feedType, getSection().sectionId, event.info, isTabletLayout)
            }

            is Section.SectionEvent.Item -> {
                // Items the user has filtered are dropped, as are items that do not convert to a
                // valid item.
                if (sectionLoaded) {
                    event.item.takeUnless { FlipboardManager.instance.user.isItemFiltered(it, true) }?.let { feedItem ->
                        feedItem.toValidItem()?.let { item ->
                            feedAdapter.addItem(item)
                        }
                    }
                } else {
                    // Before the first Cancelled event, items are not added here; the spinner is
                    // shown and Finished adds them all at once.
                    swipeRefresh.isRefreshing = true
                }
            }

            is Section.SectionEvent.Finished -> {
                // The spinner stops whether the items arrived one by one or are added in bulk
                // below.
                swipeRefresh.isRefreshing = false
                // This bulk add runs only when items were not already added one by one.
                // Either way, items the user flagged or muted (source or author) are left out.
                if (!sectionLoaded) {
                    getSection().items.filterNot { FlipboardManager.instance.user.isItemFiltered(it, true) }.forEach { feedItem ->
                        feedItem.toValidItem()?.let { item ->
                            feedAdapter.addItem(item)
                        }
                    }
                }

                // Only the section's first item can be preselected. It opens once per model, in
                // place, with no transition. A section that has exactly one item and is
                // single-item also finishes the activity.
                val selectedItem = getSection().items.firstOrNull()?.toValidItem()
                if (selectedItem != null && selectedItem.payload.preselected && !getModel().preselectedItemOpened) {
                    getModel().preselectedItemOpened = true
                    ItemOpener.openItem(
                        selectedItem,
                        getSection(),
                        activity = activity,
                        openInPlace = true,
                        itemView = null,
                        navFrom = getModel().navFrom
                    )
                    activity.overridePendingTransition(0, 0)
                    if (getSection().items.size == 1 && getSection().isSingleItem) {
                        activity.finish()
                    }
                }

                // The end-of-feed marker is added when the section reports no more items.
                if (getSection().isEndOfFeed) {
                    feedAdapter.showEndOfFeed()
                }

                // The visible items are reported only while the view is active; the next five are
                // cached either way.
                if (isActive()) {
                    updateSectionItems(feedAdapter.getVisibleItems())
                }

                cacheFeedItems(feedAdapter.getUpcomingItems(5))
            }

            is Section.SectionEvent.Error -> {
                // Stops the spinner and shows the general section error.
                swipeRefresh.isRefreshing = false
                SectionError.show(getContentView(), activity, R.string.section_error_general, -1)
            }
        }
    }

    // endregion

    private fun updateSectionItems(items: List<ItemLayoutConfig>) {
        // Same report as onItemsDisplayed, but for the items passed in.
        getModel().usageTrackers[getSection()]
            ?.trackItemsViewed(ItemStateFactory.toFeedItems(items), null, getSection(), getModel().navFrom)
    }

    private fun notifyMutedSourcesChanged() {
        // Lets the adapter react after sources are muted; both the action handler and the
        // item-menu binding call this.
        feedAdapter.onMutedSourcesChanged()
    }

    // region public access point
    override fun getContentView(): View = rootView

    override fun getLinearLayoutManager(): LinearLayoutManager = layoutManager
    override fun getFeedRecyclerView(): RecyclerView = recyclerView
    override fun getUsageTracker(): SectionViewUsageTracker = usageTracker
    // endregion

    private fun onSectionTitleClicked(
        view: SectionFeedView,
        header: SectionHeaderView,
        section: Section,
        v: View
    ) {
        // With a parent section, the opener also receives the parent, the section links and the
        // ad-click callback; without one, it gets only the section.
        if (view.parentSection != null) {
            ItemOpenerHelper(
                header.flipboardActivity(),
                section,
                view.parentSection,
                view.sectionLinks,
                view.onAdClickField
            ).open()
        } else {
            ItemOpenerHelper(
                header.flipboardActivity(),
                section
            ).open()
        }
    }

    private fun onShareClicked(view: SectionFeedView, v: View) {
        // The share goes through the activity-scoped view model, with "layout_nav_bar" as its
        // origin.
        view.viewModel.handleShareAction(ActionRequest(activity, view.getSection(), "layout_nav_bar"), ShareInfo.Section(view.getSection()))
    }

    private fun onFlipClicked(view: SectionFeedView, v: View) {
        // The flip target carries the clicked view along with the section.
        view.viewModel.handleFlipAction(ActionRequest(activity, view.getSection(), "layout_nav_bar"), NavTarget.SectionNavTarget(view.getSection(), v))
    }

    private fun onComposeClicked(
        section: Section,
        header: SectionHeaderView,
        v: View
    ) {
        // Logs a compose usage event first. A compose result of RESULT_OK starts a section update,
        // and the new content arrives through section events.
        UsageEventFactory.createEvent(section.usageCategory, "flip_compose").submit()

        ComposeHelper.openCompose(
            header.flipboardActivity(),
            section.meta.profileSectionLink,
            section.sectionId,
            23422
        ) { requestCode, resultCode, data ->
            if (resultCode == Activity.RESULT_OK) {
                FeedUpdater.updateSection(section, false, true)
            }
        }
    }

    private fun onPersonalizeClicked(
        view: SectionFeedView,
        section: Section,
        header: SectionHeaderView,
        v: View
    ) {
        // Customization applies to the parent section when there is one; its result goes to
        // onBoardCustomized under the same target.
        val targetSection = view.parentSection ?: section
        BoardCustomizePresenter.show(
            header.flipboardActivity(),
            targetSection,
            UsageEvent.MethodEventData.personalize,
            "layout_nav_bar"
        ) { value: Boolean ->
            SectionBoardHelper.onBoardCustomized(header.flipboardActivity(), targetSection, "layout_nav_bar", value)
        }
    }

    private fun showOverflowMenu(
        header: SectionHeaderView,
        section: Section,
        view: SectionFeedView,
        anchor: View
    ) {
        // A fresh menu is built on each click, and items are appended conditionally in the order
        // below.
        val overflowMenu = OverflowMenu(header.flipboardActivity(), anchor)
        // Reload is always the first item.
        overflowMenu.addItem(R.string.action_reload) { view.reload(false) }
        // Boards get an edit item that opens the action handler's own overflow menu.
        if (section.isBoard) overflowMenu.addItem(R.string.section_overflow_edit_board) { view.feedEventHandler.showOverflowMenu(anchor, "layout") }

        // Customize appears unless customization is disabled for the section.
        if (!section.isCustomizationDisabled) {
            overflowMenu.addItem(
                R.string.customize_topic_menu_refresh_button
            ) {
                view.viewModel
                    .showCustomizeTopic(
                        ActionContext(
                            header.flipboardActivity(),
                            section,
                            "layout"
                        ),
                        CustomizeTopicSheet.Args(section))
            }
        }

        // The membership toggle is offered for group, profile and topic sections.
        if (section.isGroup || section.isProfile || section.isTopic) {
            overflowMenu.addItem(
                R.string.section_opt_toggle_membership
            ) {
                view.viewModel.toggleMembership(
                    ActionContext(
                        header.flipboardActivity(),
                        section,
                        "layout_nav_bar"
                    ),
                    MembershipSheet.Args(section))
            }
        }

        if (section.isMagazine) {
            overflowMenu.addItem(R.string.magazine_info_menu_label) {
                flipboard.gui.MagazineInfoDialog.show(header.flipboardActivity(), section)
            }
        }

        // True when the current user owns the section; together with isMagazine it gates the
        // display and move items, and it blocks delete.
        val isUntitledMagazine = section.isOwnedBy(FlipboardManager.instance.user)
        if (section.isMagazine && isUntitledMagazine) {
            overflowMenu.addItem(R.string.magazine_choose_display_view_change) {
                // Looks up the user's magazine whose remoteid equals the section id; if none
                // matches, the click does nothing.
                val magazine = FlipboardManager.instance.user.magazines.filter { magazine ->
                    magazine.remoteid == section.sectionId
                }.getOrNull(0)
                if (magazine != null) {
                    SectionMagazineActions.showDisplayOptions(
                        magazine, header.flipboardActivity(), null, "section_item"
                    )
                }

            }

            overflowMenu.addItem(
                R.string.move_to_magazine_menu_label
            ) {
                SectionMagazineActions.moveToMagazine(
                    header.flipboardActivity(), section, UsageEvent.MethodEventData.overflow_menu, "layout"
                )
            }
        }

        // Read-only sections get none of the profile-link, block/report or report-feed items.
        if (!section.isReadOnly) {
            if (section.isProfile) {
                section.meta.profileSectionLink?.also { profileSectionLink ->
                    overflowMenu.addItem(
                        R.string.view_on_twitter
                    ) { SocialHelper.openProfile(header.flipboardActivity(), profileSectionLink) }
                }

                if (section.feedbackUrl != null) {
                    // The label depends on the current block state, with the section title
                    // formatted into it; the click toggles the block.
                    val omRes =
                        if (section.isBlocked) R.string.twitter_section_om_block else R.string.twitter_section_om_report_with_name
                    overflowMenu.addItem(
                        header.context.getString(omRes, section.title)
                    ) {
                        SocialHelper.toggleBlock(
                            section, header.flipboardActivity()
                        )
                    }
                }
            }

            if (section.isReportable) {
                // Copied to a local value so the null check carries into the click lambda.
                val feedbackURL = section.feedbackUrl
                if (feedbackURL != null) {
                    overflowMenu.addItem(
                        R.string.report_feed
                    ) {
                        SocialHelper.Reporting.reportFeed(
                            header.flipboardActivity(), feedbackURL, section.meta.authorUsername, section
                        )
                    }
                }
            }
        }

        // Delete is offered only when the section is not a user-owned section and the user is
        // allowed to remove it.
        if (!isUntitledMagazine && FlipboardManager.instance.user.canRemove(section)) {
            overflowMenu.addItem(R.string.delete_button) {
                SectionRemover.removeSection(header.flipboardActivity(), section)
            }
        }
        // The muted-sources item is always added, last, just before the menu is shown.
        overflowMenu.addItem(R.string.muted_sources_title) { view.feedEventHandler.openMuteActivity() }

        overflowMenu.show()
    }

    private fun handleBackPressed(header: SectionHeaderView) {
        // In briefing mode, the tap is tracked, a slide-out transition is set and the activity
        // finishes. Otherwise the home intent is launched with "single_item_back".
        if (FlipboardManager.instance.isBriefing) {
            UsageHelper.trackTap(header.context, "single_item_back", "briefing_plus_read_more_on_flipboard")
            header.flipboardActivity().overridePendingTransition(R.anim.sliding_in, R.anim.slide_out_right)
            header.flipboardActivity().finish()
        } else {
            val intent = header.flipboardActivity().getHomeIntent("single_item_back")
            header.flipboardActivity().launchIntent(intent)
        }
    }

    private fun onRefreshRequested(section: Section) {
        // Same update call as the initial load; results come back through the section event bus.
        FeedUpdater.updateSection(section, false, true)
    }

    private fun tryInsertSimilarArticle(item: FeedItem) {
        // The insert index is the last visible position plus one. With nothing visible,
        // RecyclerView reports NO_POSITION (-1), the index becomes 0, and nothing is inserted.
        item.toValidItem()?.let { validItem ->
            getLinearLayoutManager().findLastVisibleItemPosition().plus(1).also { index ->
                if (index > 0) {
                    log.info("Inserting item at $index.")
                    feedAdapter.insertItem(validItem, index)
                }
            }
        }
    }

    private fun placeAdsIfReady() {
        val recyclerWidth = recyclerView.width
        val recyclerHeight = recyclerView.height
        // Does nothing until the list has a non-zero size; in that case waitingForConsent is not
        // set either.
        if (recyclerWidth > 0 && recyclerHeight > 0) {
            // The list size is sent in dp, with the adapter's reserved height subtracted from the
            // height. The current lastPlacedIndex and adOffset are sent along, and neighbouring
            // URLs and brand-safety keys are supplied lazily.
            if (!ConsentHelper.isConsentMissing()) {
                adManager.requestAds(
                    getSection(),
                    getSection().sectionId,
                    DimensionUtils.pxToDp(recyclerWidth, activity),
                    DimensionUtils.pxToDp(recyclerHeight - feedAdapter.getReservedHeight(), activity),
                    lastPlacedIndex,
                    adOffset,
                    activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
                    pageWrapper.floatingViewCoordinator,
                    { getNeighboringUrls() },
                    { getBrandSafetyTargetingKeys() }
                )
            } else {
                val adLog = FLAdManager.log
                if (adLog.isEnabled) {
                    Log.d(
                        if (adLog == DatabaseCursor.MAIN) DatabaseCursor.appTag else DatabaseCursor.appTag + ": " + adLog.name,
                        "[" + getSection().title + "] Waiting for consent status to fetch ads"
                    )
                }
                // The consent subscription in onCreate retries once consent arrives.
                waitingForConsent = true
            }
        }
    }

    private fun tryToPlaceAd(ad: FLAdManager.AdHolder) {
        // The adapter inserts the ad relative to lastPlacedIndex; its completion callback tells
        // the manager the ad was placed.
        feedAdapter.placeAd(ad, getPageState(), lastPlacedIndex, pageWrapper.floatingViewCoordinator) {
            adManager.onAdPlaced(ad, getSection(), pageWrapper.floatingViewCoordinator)
        }
    }

    /**
     * Both lookups work relative to the current lastPlacedIndex, so they follow the scroll.
     */
    private fun getNeighboringUrls() = feedAdapter.getNeighboringUrls(lastPlacedIndex)
    private fun getBrandSafetyTargetingKeys() = feedAdapter.getBrandSafetyKeys(lastPlacedIndex)

    // Adapter positions of all items that currently hold an ad
    private fun getPlacedAds(): TreeMap<Int, FLAdManager.AdHolder> {
        // The TreeMap keeps positions sorted ascending. Non-ad items and ad items without a holder
        // are skipped.
        return TreeMap<Int, FLAdManager.AdHolder>().apply {
            feedAdapter.items.onEachIndexed { index, baseItem ->
                (baseItem as? AdItem)?.adHolder?.let { holder ->
                    this[index] = holder
                }
            }
        }
    }

    /**
     * Matches by holder equality; throws when no placed AdItem holds it.
     */
    private fun findAdHolderFor(ad: FLAdManager.AdHolder): AdItem =
        feedAdapter.items.filterIsInstance<AdItem>().first { it.adHolder == ad }

}
