/*
 * Submits one viewed-item usage event per call, carrying the item's id and type.
 */
package flipboard.service

import flipboard.model.FeedItem
import flipboard.toolbox.usage.UsageEvent

/**
 * Records that the user viewed an item of a section.
 */
object SectionItemTracker {
    @JvmStatic
    fun recordView(section: Section?, item: FeedItem) {
        val event = UsageEvent.create(UsageEvent.EventAction.viewed, UsageEvent.EventCategory.item)
        // With a null section the event still goes out, only without a section id.
        section?.let { event[UsageEvent.CommonEventData.section_id] = it.sectionId }
        event[UsageEvent.CommonEventData.item_id] = item.idString
        event[UsageEvent.CommonEventData.item_type] = item.type
        event.submit()
    }
}
