/*
 * Shows a feed item's children as swipeable carousel pages, with companion ads spliced in, over a
 * background image that pans while the user is inside a multi-page child. bind builds the page
 * list and hands it to the CarouselView, which calls createView for each page and the ViewPager
 * listener methods as pages scroll and settle. onPageScrolled shifts and pans the background, and
 * onPageSelected records the current page and logs swipes and ad impressions. setVisibleToUser
 * uses that current page to time the view and count ad events. setViewFlags and
 * setStoryBoardListeners must be called before pages are created or swiped, because the fields
 * they set are lateinit.
 */
package flipboard.gui.section.item

import android.content.Context
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager.widget.ViewPager
import interfaces.ItemBindable
import app.ext.clamp
import app.ext.isNonEmpty
import app.ext.subscribeOnMainThread
import flipboard.app.flipping.FlippingEvents
import flipboard.gui.CarouselView
import flipboard.gui.FLTextIntf
import flipboard.gui.PanningImageView
import flipboard.gui.bindView
import flipboard.gui.section.CarouselPage
import flipboard.gui.section.SectionItemViews
import flipboard.gui.section.SectionViewUsageTracker
import flipboard.model.Ad
import flipboard.model.FeedItem
import flipboard.service.ActivityTracker
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import app.feed.bindToView
import res.R
import app.ads.NativeAdSession
import java.util.concurrent.atomic.AtomicInteger
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Acts as its own page adapter and page-change listener, so page building, panning and tracking
 * all share the fields below.
 */
class StoryBoardCarouselView(context: Context) : FrameLayout(context), FeedCardView, ItemBindable,
        CarouselView.ViewAdapter<StoryBoardCarouselView.StoryBoardCarouselItem>, ViewPager.OnPageChangeListener {

    private val carouselView by bindView<CarouselView>(R.id.carousel_view)
    private val panningBackgroundImageView by bindView<PanningImageView>(R.id.panning_background_image)

    /**
     * The bound group item; its children become the pages, and each child gets it as parentGroup.
     */
    var feedItem: FeedItem? = null
    private lateinit var carouselItems: List<StoryBoardCarouselItem>
    private var parentSection: Section? = null
    private lateinit var section: Section
    private lateinit var storyBoardViewFlags: SectionItemViews.ItemViewFlags
    private lateinit var storyBoardClickListener: View.OnClickListener
    private lateinit var onHorizontalPageChange: () -> Unit
    /**
     * Never reassigned here, so it stays 0: pages of a multi-page child are numbered from it, and
     * every other entry gets it, which trackPageViewed reads as a first page.
     */
    private var pageIndex = 0
    var sectionViewUsageTracker: SectionViewUsageTracker? = null

    /**
     * Last positionOffsetPixels seen, so onPageScrolled can turn absolute offsets into a
     * per-callback delta.
     */
    private var lastPosition = 0
    private var viewedSubscription: Disposable? = null
    private var verificationSession: NativeAdSession? = null
    /**
     * -1 means no view is being timed; set when the view becomes visible and reset when it is
     * hidden.
     */
    private var viewStartTime: Long = -1
    /**
     * Carousel-list indices of the first and last page of a multi-page child; they bound where the
     * background pans in place instead of sliding away.
     */
    private var firstPageOfItem = -1
    private var lastPageOfItem = -1
    /**
     * Stays -1 until the first onPageSelected, and until then setVisibleToUser skips all per-page
     * tracking.
     */
    private var currentPage = -1
    /**
     * Counts ad events for this item's ad while visible; reset to 0 each time the view becomes
     * visible.
     */
    private var impressionCount = AtomicInteger(0)
    /**
     * Distinct items whose display metric was sent during the current visible stretch; its size
     * goes out with the view duration.
     */
    private var trackedItems = ArrayList<FeedItem>()


    init {
        LayoutInflater.from(context).inflate(R.layout.story_board_carousel, this)
    }

    /**
     * Returns how many carousel entries come before the first page of the child at adIndex, which
     * is where a companion ad is inserted. Example: entries A0, A1, A2, B for children A (three
     * pages) and B, with adIndex 1, gives 3. If no entry matches, the full list size comes back
     * and the ad is appended.
     */
    private fun countItemsBefore(adIndex: Int, storyBoardCarouselItems: List<StoryBoardCarouselItem>): Int {
        val feedItem = feedItem?.items?.get(adIndex)
        val newSublist = ArrayList<StoryBoardCarouselView.StoryBoardCarouselItem>()

        for (storyBoardCarouselItem in storyBoardCarouselItems) {
            if (storyBoardCarouselItem.feedItemRef == feedItem) {
                break
            }
            newSublist.add(storyBoardCarouselItem)
        }
        return newSublist.size
    }

    /**
     * Flattens the children into one entry per page, in child order, then splices companion ads
     * in.
     */
    private fun buildCarouselItems(item: FeedItem): List<StoryBoardCarouselItem> {
        val carouselItems = ArrayList<StoryBoardCarouselItem>()
        if (item.flintAd == null) {
            // Flagged and muted children are dropped, but only for non-ad items, whose child list is
            // rewritten in place.
            var items: List<FeedItem> = item.items?.filter {
                val syncService = FlipboardManager.instance.syncService
                !syncService.isItemFiltered(it, true)
            } ?: emptyList()
            // When every child is filtered out, the first original child is kept, or a new status
            // item when there are no children, so the carousel never ends up with zero pages.
            if (items.isEmpty()) {
                items = listOf(item.items?.getOrNull(0) ?: FeedItem("status"))
            }
            item.items = items
        }
        item.items?.forEach { feedItem: FeedItem ->
            feedItem.parentGroup = this.feedItem
            // A child spanning n pages yields n entries numbered 0 to n-1. Each multi-page child
            // overwrites first and lastPageOfItem, so the last one sets the pan range. Example:
            // span 3 at list size 2 gives entries at 2, 3 and 4, with first 2 and last 4.
            if (feedItem.multiPageSpan > 0) {
                var currentSpanPageIndex = pageIndex
                var spanCount = feedItem.multiPageSpan
                while (spanCount > 0) {
                    if (currentSpanPageIndex == pageIndex) {
                        firstPageOfItem = carouselItems.size
                    }
                    lastPageOfItem = carouselItems.size
                    carouselItems.add(StoryBoardCarouselItem(feedItem, currentSpanPageIndex))
                    currentSpanPageIndex++
                    spanCount--
                }
            } else {
                carouselItems.add(StoryBoardCarouselItem(feedItem, pageIndex))
            }
        }
        // Ads with a negative index other than -3, or with no companion ad, are skipped. Index -3
        // appends at the end, and a non-negative index inserts before that child's pages.
        item.flintAd?.companion_ads?.forEach { companionAd ->
            if ((companionAd.index < 0 && companionAd.index != -3) || companionAd.companion_ad == null) {
                return@forEach
            }
            carouselItems.add(
                    when {
                        companionAd.index >= 0 -> countItemsBefore(companionAd.index, carouselItems)
                        else -> carouselItems.size
                    }, StoryBoardCarouselItem(companionAd.companion_ad!!, pageIndex))
        }

        return carouselItems
    }

    override val item: FeedItem? get() {
        return feedItem
    }

    override fun canSwipeTo(direction: Int): Boolean {
        return false
    }

    override fun isCarouselLocked(): Boolean {
        return false
    }

    override fun getView(): StoryBoardCarouselView {
        return this
    }

    /**
     * Maps a fractional pager position to the background's offset as a fraction of the width.
     * Example: first 2, last 4, position 1.25 gives 0.75, so the background sits three quarters to
     * the right. Position 4.5 gives -0.5, and anything between 2 and 4 gives 0, so the image stays
     * put and pans.
     */
    private fun computePanOffset(position: Float): Float {
        if (position < firstPageOfItem) {
            return (firstPageOfItem - position).clamp(0f, 1f)
        } else if (position > lastPageOfItem) {
            return (lastPageOfItem - position).clamp(-1f, 0f)
        }
        return 0f
    }

    /**
     * Logs a view only for a feed-item entry on page 0, so later pages of a multi-page child are
     * not counted again. Albums report metrics for each child instead of themselves.
     */
    private fun trackPageViewed(index: Int) {
        val pageIndex = carouselItems[index].position
        val trackedItem = carouselItems[index].feedItemRef
        if (trackedItem == null || pageIndex != this.pageIndex) {
            return
        }
        trackedItem.parentGroup?.let {
            sectionViewUsageTracker?.trackItemsViewed(listOf(trackedItem), it, section, "story_board")
        }
        if (trackedItem.isAlbum) {
            trackedItem.items?.forEach {
                trackItemMetrics(it)
            }
        } else {
            trackItemMetrics(trackedItem)
        }
    }

    /**
     * Sends the display metric and records the item once, even if the page is revisited.
     */
    private fun trackItemMetrics(item: FeedItem) {
        item.metricValues?.display?.let {
            ActivityTracker.trackAdMetric(it, null, false, false)
            if (!trackedItems.contains(item)) {
                trackedItems.add(item)
            }
        }
    }

    /**
     * Fires the impression event only for an ad entry that has an impression value not yet logged.
     */
    private fun trackAdImpression(index: Int) {
        val ad = carouselItems[index].ad
        if (ad?.impressionValue != null && !ad.impressionLogged) {
            ActivityTracker.trackAdEvent(ad.impressionValue, ActivityTracker.AdEventType.IMPRESSION, ad.impression_tracking_urls, false, ad, null)
        }
    }

    /**
     * Creates a new verification session when the ad carries vendor scripts; a session already
     * held is replaced.
     */
    fun loadVerificationScripts() {
        feedItem?.flintAd?.vendor_verification_scripts?.let {
            verificationSession = NativeAdSession.create(this, context, it)
        }
    }

    /**
     * Starts timing, tracking, panning and ad-event counting on show, and reports the duration and
     * tears these down on hide, but only once a page has been selected. Each hide also finishes
     * the verification session and loads a new one for the next show.
     */
    override fun setVisibleToUser(active: Boolean): Boolean {
        val currentView = if (currentPage >= 0) carouselView.getViewAt(currentPage) else null
        if (currentPage >= 0) {
            if (active) {
                viewStartTime = SystemClock.elapsedRealtime()
                trackPageViewed(currentPage)
                (currentView as? StoryBoardPageView)?.let {
                    panningBackgroundImageView.start()
                }
                (currentView as? CarouselPage)?.setCarouselPageActive(true)
                impressionCount.set(0)
                // Counts only events for this item's own ad object, compared by identity.
                viewedSubscription = ActivityTracker.adEventSubject.events().doOnNext { ad ->
                    if (ad === feedItem?.flintAd) {
                        impressionCount.incrementAndGet()
                    }
                }.subscribe()
            } else if (feedItem != null) {
                val viewed = feedItem?.metricValues?.viewed
                if (viewed != null && viewStartTime > 0) {
                    // A count of 0 is sent as null. A duration is only sent if a start time was
                    // recorded, so a hide without a prior show sends nothing.
                    ActivityTracker.trackViewDuration(viewed, (SystemClock.elapsedRealtime() - viewStartTime), trackedItems.size, impressionCount.get().takeIf { it != 0 }, false)
                }
                viewStartTime = -1
                (currentView as? StoryBoardPageView)?.let {
                    panningBackgroundImageView.stop()
                }
                (currentView as? CarouselPage)?.setCarouselPageActive(false)
                viewedSubscription?.dispose()
                viewedSubscription = null
                trackedItems.clear()
            }
        }
        if (active) {
            verificationSession?.let {
                it.startSession()
                it.trackImpression()
            }
        } else {
            verificationSession?.finish()
            loadVerificationScripts()
        }
        return active
    }

    /**
     * The adapter and listener are set before the items, and section is assigned before createView
     * can need it.
     */
    override fun bind(parentSection: Section?, section: Section, item: FeedItem) {
        this.feedItem = item
        this.parentSection = parentSection
        this.section = section
        carouselView.setViewAdapter(this)
        carouselView.setOnPageChangeListener(this)
        carouselItems = buildCarouselItems(item)
        carouselView.setItems(carouselItems)
        // The swipe hint needs more than one page, and it is suppressed when the first child's
        // customizations turn it off.
        val arrowHintDisabled = item.items?.getOrNull(0)?.customizer?.customizations?.storyboardArrowHintDisabled == true
        if (carouselItems.size > 1 && !arrowHintDisabled) {
            carouselView.showSwipeHint()
        }
        carouselView.setSection(section, item)
        item.flintAd?.let {
            carouselView.showAdLabel()
        }
        loadVerificationScripts()
    }

    /**
     * Every page uses the same view type, and createView ignores convertView, so each call builds
     * a new view.
     */
    override fun getItemViewType(item: StoryBoardCarouselItem, position: Int): Int {
        return 0
    }

    /**
     * Subscriptions are tied to this view through bindToView. Starting a flip stops the background
     * panning.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        FlippingEvents.events().filter {
            it.message == FlippingEvents.Message.FLIP_STARTED
        }.subscribeOnMainThread().doOnNext {
            panningBackgroundImageView.stop()
        }.bindToView(this).subscribe()

        // Any sync event puts the carousel into flipping mode.
        FlipboardManager.instance.syncService.syncEvents.events().bindToView(this).subscribe {
            carouselView.setFlipping(true)
        }
    }

    /**
     * Moves the background by the pan offset. Inside the multi-page range it pans by the pixel
     * delta while dragging, and it starts its own motion again once the offset settles at 0.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        val dx = positionOffsetPixels - lastPosition
        val panOffset = computePanOffset(position + positionOffset)
        panningBackgroundImageView.stop()
        panningBackgroundImageView.translationX = (measuredWidth * panOffset)
        if (panOffset == 0f) {
            if (positionOffsetPixels == 0) {
                panningBackgroundImageView.start()
            } else {
                panningBackgroundImageView.stop()
                panningBackgroundImageView.panBy(dx)
            }
        }
        lastPosition = positionOffsetPixels
    }

    /**
     * The first selection only records currentPage. Later selections update active states,
     * tracking and ad impressions before the new page is stored.
     */
    override fun onPageSelected(position: Int) {
        if (carouselView.viewCount > 0 && currentPage >= 0) {
            // Track the view as it is getting swiped away from and stop animation + toggle active on/off
            val previousView = carouselView.getViewAt(currentPage)
            val currentView = carouselView.getViewAt(position)
            if (position != currentPage) {
                val currentItem = carouselItems[currentPage].feedItemRef
                // Entries are compared by feed item identity: only moving to another child counts
                // as a swipe for view tracking, usage logging and the page-change callback. Moving
                // between pages of the same child only toggles the page views.
                val nextItem = carouselItems[position].feedItemRef

                // Swiped to a different item
                if (currentItem !== nextItem) {
                    (currentView as? CarouselPage)?.setCarouselPageActive(true)
                    (previousView as? CarouselPage)?.setCarouselPageActive(false)

                    trackPageViewed(position)
                    UsageEvent.create(UsageEvent.EventAction.swipe, UsageEvent.EventCategory.general).apply {
                        set(UsageEvent.CommonEventData.section_id, section.sectionId)
                        set(UsageEvent.CommonEventData.nav_from, feedItem?.findAdditionalUsage()?.get("franchise_source"))
                        set(UsageEvent.CommonEventData.number_items, carouselItems.size)
                        set(UsageEvent.CommonEventData.page_num, position)
                    }.submit()

                    // Report the page change
                    onHorizontalPageChange()
                }
                // Swiped to another page in the same item
                else {
                    (previousView as? StoryBoardPageView)?.setCarouselPageActive(false)
                    (currentView as? StoryBoardPageView)?.setCarouselPageActive(true)
                }
            }
            // Runs on every later selection, including reselecting the same page;
            // trackAdImpression itself skips ads already logged.
            trackAdImpression(position)
        }
        currentPage = position
    }

    /**
     * Chooses a view by the entry: an ad view for ad entries, a placeholder for flagged items, a
     * page view for multi-page children and for images with overlays, and a standard item view
     * otherwise.
     */
    override fun createView(state: StoryBoardCarouselItem, position: Int, convertView: View?, parent: ViewGroup): View {
        val currentItem = state.feedItemRef
        val index = state.position
        val ad = state.ad
        val view: View
        when {
            currentItem == null -> {
                view = inflate(
                        context,
                        R.layout.ad_item_view,
                        null) as AdItemView
                // The ad asset is picked for this view's current width and height.
                view.bindAd(section, ActivityTracker.AdInfo(ad, ad?.getBestAssetToDisplay(width, height, false)))
                view.bind(parentSection, section, ad?.item)
            }
            FlipboardManager.instance.syncService.isFlagged(currentItem, false) -> {
                val flaggedItemViewHolder = FlaggedItemViewHolder(context, this, R.layout.flagged_item)
                (flaggedItemViewHolder.view.findViewById<View>(R.id.flagged_item_text) as FLTextIntf).setText(resources.getString(R.string.flagged_item_message))
                view = flaggedItemViewHolder.view
                view.setOnClickListener(storyBoardClickListener)
            }
            currentItem.isMultiPage -> {
                // Only page 0 of a multi-page child sets the panning background image.
                if (index == 0) {
                    panningBackgroundImageView.setImage(currentItem.image)
                }
                StoryBoardPageView(context).apply {
                    // Page bounds start below the carousel header and fill the rest of the
                    // parent's measured height.
                    setPageBounds(carouselView.headerHeight, parent.measuredHeight - carouselView.headerHeight)
                    setIndex(index)
                    bind(parentSection, section, currentItem)
                    view = this
                }
            }
            currentItem.isImage && currentItem.overlayCustomizations.isNonEmpty() -> {
                StoryBoardPageView(context).apply {
                    setPageBounds(carouselView.headerHeight, parent.measuredHeight - carouselView.headerHeight)
                    setIndex(index)
                    bind(parentSection, section, currentItem)
                    view = this
                }
            }
            else -> {
                // Standard items get the view flags and click listener set before binding;
                // createView fails if they were never provided.
                view = SectionItemViews.create(
                        LayoutInflater.from(context),
                        parent,
                        section,
                        null,
                        currentItem,
                        false,
                        storyBoardViewFlags,
                        true,
                        false,
                        storyBoardClickListener, null, false, sectionViewUsageTracker).apply {
                    bind(parentSection, section, currentItem)
                    this.getView().setOnClickListener(storyBoardClickListener)
                    this.canSwipeTo(carouselView.headerHeight)
                }.getView()
            }
        }
        return view
    }

    /**
     * Must be called before the carousel creates any standard item view.
     */
    fun setViewFlags(itemViewFlags: SectionItemViews.ItemViewFlags) {
        storyBoardViewFlags = itemViewFlags
    }

    /**
     * Must be called before pages are created or swiped, since createView and onPageSelected read
     * these.
     */
    fun setStoryBoardListeners(listener: View.OnClickListener, horizontalPageChangeListener: () -> Unit) {
        storyBoardClickListener = listener
        onHorizontalPageChange = horizontalPageChangeListener
    }

    override fun onPageScrollStateChanged(state: Int) {}

    /**
     * One carousel page: either a feed item page or an ad, never both, as the two constructors
     * enforce.
     */
    class StoryBoardCarouselItem {

        val feedItemRef: FeedItem?
            get() = _feedItemRef

        val ad: Ad?
            get() = _ad

        /**
         * Page number within a multi-page child, or 0 for every other entry.
         */
        val position: Int

        private val _feedItemRef: FeedItem?

        private val _ad: Ad?

        constructor(feedItem: FeedItem, position: Int) {
            _feedItemRef = feedItem
            _ad = null
            this.position = position
        }

        constructor(ad: Ad, position: Int) {
            _feedItemRef = null
            _ad = ad
            this.position = position
        }
    }
}
