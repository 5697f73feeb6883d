package usage

import flipboard.model.Ad
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/**
 * Builds usage events with the values every section and item event carries. The events are
 * returned unsubmitted, so callers can add their own values before calling submit.
 */
object UsageEventFactory {

    /**
     * An event for [item] shown in [section]. The item's ad (or, for an item inside another, the
     * [parentItem]'s ad) is reported by id and type; [page] is sent only when it is zero or more.
     */
    @JvmStatic
    fun create(
        category: UsageEvent.EventCategory,
        action: UsageEvent.EventAction,
        section: Section?,
        item: FeedItem?,
        parentItem: FeedItem?,
        page: Int
    ): UsageEvent {
        val event = UsageEvent.create(action, category)
        if (section != null) {
            event.set(UsageEvent.CommonEventData.section_id, section.remoteId)
        }
        if (item != null) {
            event.set(UsageEvent.CommonEventData.item_id, item.id)
            event.set(UsageEvent.CommonEventData.item_type, item.type)
            event.set(UsageEvent.CommonEventData.url, item.sourceURL)
            val ad = item.flintAd ?: parentItem?.flintAd
            if (ad != null) {
                event.set(UsageEvent.CommonEventData.ad_id, ad.ad_id)
                event.set(UsageEvent.CommonEventData.ad_type, ad.ad_type)
            }
        }
        if (page >= 0) {
            event.set(UsageEvent.CommonEventData.page_num, page)
        }
        return event
    }

    /** Records that [item] of [section] was opened, at [page] of the item when known. */
    @JvmStatic
    fun trackItemOpen(section: Section?, item: FeedItem, page: Int) {
        create(UsageEvent.EventCategory.item, UsageEvent.EventAction.enter, section, item, null, page).submit()
    }

    /** An event named by its action, e.g. "flip_compose", in [category]. */
    @JvmStatic
    fun createEvent(category: UsageEvent.EventCategory, action: String): UsageEvent {
        return UsageEvent.create(UsageEvent.EventAction.valueOf(action), category)
    }

    /**
     * Submits where [ad] was placed in [section]: after [nonAdPosition] items, against the
     * [adPosition] the ad server asked for, [drift] items away from it.
     */
    @JvmStatic
    fun trackAdPlacement(section: Section, nonAdPosition: Int, adPosition: Int, drift: Int, ad: Ad) {
        val event = UsageEvent.create(UsageEvent.EventAction.display, UsageEvent.EventCategory.section)
        event.set(UsageEvent.CommonEventData.section_id, section.remoteId)
        event.set(UsageEvent.CommonEventData.ad_id, ad.ad_id)
        event.set(UsageEvent.CommonEventData.ad_type, ad.ad_type)
        event.set(UsageEvent.CommonEventData.placement_index, nonAdPosition)
        event.set(UsageEvent.CommonEventData.ad_position, adPosition)
        event.set(UsageEvent.CommonEventData.drift, drift)
        event.submit()
    }
}
