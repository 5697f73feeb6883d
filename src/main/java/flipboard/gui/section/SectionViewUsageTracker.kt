package flipboard.gui.section

import android.os.SystemClock
import app.rx.EventBus
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/**
 * Counts what the user saw and did in one section view (items seen, taps, ad slots reached, time
 * spent outside the app on the section's articles) and reports it as a section `viewed` event
 * when flushed.
 *
 * trackViews turns the reporting of seen items on; isTablet goes with the event. The parent and
 * source sections and the item the view was opened from, when present, are named in the event.
 */
class SectionViewUsageTracker @JvmOverloads constructor(
    private val trackViews: Boolean,
    private val isTablet: Boolean,
    private val parentSection: Section? = null,
    private val sourceSection: Section? = null,
    private val openedFrom: FeedItem? = null,
    private var filter: UsageEvent.Filter? = null,
) {
    /** Items the user opened from this view. */
    var clickCount = 0

    /** Ad slots the user scrolled to, placed or not. */
    var adSlotsReached = 0
        private set
    private val viewedIds = LinkedHashSet<String>()
    private val pendingIds = LinkedHashSet<String>()
    private val outsideTimeSpent = HashMap<String, Long>()
    private var startTime = SystemClock.elapsedRealtime()
    private var reachedEnd = false
    private var active = false

    fun setFilter(filter: UsageEvent.Filter?) {
        this.filter = filter
    }

    fun onAdSlotReached() {
        adSlotsReached++
    }

    private val timeSpentSubscription = events.events().subscribe { key ->
        synchronized(outsideTimeSpent) {
            outsideTimeSpent[key.sectionId] = (outsideTimeSpent[key.sectionId] ?: 0L) + key.version
        }
    }

    /**
     * Notes the items now on screen (children of parent when it is a group); each item counts
     * once per view.
     */
    fun trackItemsViewed(items: List<FeedItem>, parent: FeedItem?, section: Section, tag: String) {
        if (!trackViews) return
        for (item in items) {
            val id = item.id ?: continue
            if (viewedIds.add(id)) pendingIds.add(id)
        }
    }

    /** Notes the items a paged list has loaded so far as seen by this view. */
    fun onItemsLoaded(items: List<FeedItem>, section: Section, tag: String) {
        trackItemsViewed(items, null, section, tag)
    }

    /** Whether the list has loaded its last item; reported with the view. */
    fun setReachedEnd(reachedEnd: Boolean) {
        this.reachedEnd = reachedEnd
    }

    /** Whether the view is the one on screen; only then is a return to the app counted for it. */
    fun isActive(): Boolean = active

    fun setActive(active: Boolean) {
        this.active = active
    }

    /**
     * The app came back to this view: what was counted before is reported, and the view starts
     * counting its time and seen items again.
     */
    fun onPageResumed(section: Section, navFrom: String?) {
        if (hasPendingItems()) flush(section, navFrom)
        viewedIds.clear()
        synchronized(outsideTimeSpent) { outsideTimeSpent.clear() }
        startTime = SystemClock.elapsedRealtime()
    }

    fun hasPendingItems(): Boolean = pendingIds.isNotEmpty()

    /** Reports the items seen since the last flush, with the view's counts so far. */
    fun flush(section: Section, navFrom: String?) {
        val event = UsageEvent.create(UsageEvent.EventAction.viewed, UsageEvent.EventCategory.section)
            .set(UsageEvent.CommonEventData.section_id, section.remoteId)
            .set(UsageEvent.CommonEventData.nav_from, navFrom)
            .set(UsageEvent.CommonEventData.number_items, pendingIds.size)
            .set(UsageEvent.CommonEventData.tap_count, clickCount)
            .set(UsageEvent.CommonEventData.time_spent, SystemClock.elapsedRealtime() - startTime + outsideTime(section))
            .set(UsageEvent.CommonEventData.display_style, if (isTablet) "tablet" else "phone")
            .set(UsageEvent.CommonEventData.filter, filter)
            .set(UsageEvent.CommonEventData.reached_end, reachedEnd)
        (parentSection ?: sourceSection)?.let { event.set(UsageEvent.CommonEventData.referring_section_id, it.remoteId) }
        openedFrom?.let { event.set(UsageEvent.CommonEventData.item_id, it.id) }
        event.submit()
        pendingIds.clear()
    }

    private fun outsideTime(section: Section): Long = synchronized(outsideTimeSpent) {
        outsideTimeSpent[section.sectionId] ?: 0L
    }

    /** Stops listening for time spent outside the app; the view is gone. */
    fun release() {
        timeSpentSubscription.dispose()
    }

    companion object {
        /** Time spent on a section's article outside the app, posted when the reader returns. */
        @JvmField
        val events = EventBus<SectionKey>()
    }
}
