package flipboard.service

import flipboard.toolbox.usage.UsageEvent

/**
 * Logs a section refresh: which feed was refreshed, what the refresh brought ([info], as the
 * section's Refresh event describes it) and the kind of device it happened on.
 */
object RefreshTracker {

    fun trackRefresh(feedType: String?, sectionId: String, info: String?, isTablet: Boolean) {
        UsageEvent.create(UsageEvent.EventAction.refresh, UsageEvent.EventCategory.section)
            .set(UsageEvent.CommonEventData.section_id, sectionId)
            .set(UsageEvent.CommonEventData.type, feedType)
            .set(UsageEvent.CommonEventData.display_style, if (isTablet) UsageEvent.ProductType.tablet else UsageEvent.ProductType.phone)
            .set(UsageEvent.CommonEventData.method, info)
            .submit()
    }
}
