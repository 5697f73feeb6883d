/*
 * Holds the search screen's shared event bus and builds its usage events. The bus carries
 * SearchEvent subclasses between the screen's parts. feedTypeTabCategories maps a result's feed
 * type to its tab: "profile" and "user" share one tab, and any other type, or null, has no entry.
 * Each track method creates a UsageEvent in the search category, sets one field per argument and
 * submits it at once.
 */
package app.search

import app.rx.EventBus
import flipboard.model.SearchResultItem
import flipboard.toolbox.usage.UsageEvent

/**
 * The search screen's event bus (typeahead results, recent searches changed, search finished)
 * and its usage tracking.
 */
object SearchTracker {
    /**
     * One instance for the whole process, so every subscriber receives each event posted to it.
     */
    val eventBus = EventBus<SearchEvent>()

    /** The result tab each result feed type belongs to. */
    val feedTypeTabCategories: Map<String?, String> = mapOf(
        SearchResultItem.FEED_TYPE_TOPIC to "topic",
        SearchResultItem.FEED_TYPE_MAGAZINE to "magazine",
        SearchResultItem.FEED_TYPE_STORY to "story",
        "profile" to "profile",
        "user" to "profile"
    )

    /**
     * Subscribers tell the events apart by class; only TypeaheadResults carries data, the results
     * together with their query.
     */
    abstract class SearchEvent {
        class TypeaheadResults(val results: List<SearchResultItem>, val query: String) : SearchEvent()
        class RecentSearchesUpdated : SearchEvent()
        class SearchFinished : SearchEvent()
    }

    /** Records that the search screen was entered. */
    fun register() {
        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.search).submit()
    }

    /**
     * Arguments map to fields by position, not by name: query goes to search_term and searchTerm
     * to target_id, the same pairing the other methods use.
     */
    fun trackResults(query: String, searchTerm: String, numItems: Int, type: String, numCategories: Int, navFrom: String, timeSpent: Long, success: Int) {
        UsageEvent.create(UsageEvent.EventAction.search, UsageEvent.EventCategory.search)
            .set(UsageEvent.CommonEventData.search_term, query)
            .set(UsageEvent.CommonEventData.target_id, searchTerm)
            .set(UsageEvent.CommonEventData.number_items, numItems)
            .set(UsageEvent.CommonEventData.type, type)
            .set(UsageEvent.CommonEventData.num_categories, numCategories)
            .set(UsageEvent.CommonEventData.nav_from, navFrom)
            .set(UsageEvent.CommonEventData.time_spent, timeSpent)
            .set(UsageEvent.CommonEventData.success, success)
            .submit()
    }

    /**
     * Here index is stored as page_num, the item's remote id as section_id, its feed type as
     * item_type, and isTopResult as promoted.
     */
    fun trackItemOpen(query: String, searchTerm: String, index: Int, item: SearchResultItem, isTopResult: Boolean, tabName: String, timeSpent: Long) {
        UsageEvent.create(UsageEvent.EventAction.tap_action, UsageEvent.EventCategory.search)
            .set(UsageEvent.CommonEventData.search_term, query)
            .set(UsageEvent.CommonEventData.target_id, searchTerm)
            .set(UsageEvent.CommonEventData.page_num, index)
            .set(UsageEvent.CommonEventData.section_id, item.remoteid)
            .set(UsageEvent.CommonEventData.item_type, item.feedType)
            .set(UsageEvent.CommonEventData.promoted, isTopResult)
            .set(UsageEvent.CommonEventData.nav_from, tabName)
            .set(UsageEvent.CommonEventData.time_spent, timeSpent)
            .submit()
    }

    /**
     * Sends exactly what logAction sends, with action as the method field.
     */
    fun trackSocialMore(query: String?, searchTerm: String?, action: String) = logAction(query, searchTerm, action)

    fun logAction(query: String?, searchTerm: String?, action: String) {
        UsageEvent.create(UsageEvent.EventAction.tap_action, UsageEvent.EventCategory.search)
            .set(UsageEvent.CommonEventData.search_term, query)
            .set(UsageEvent.CommonEventData.target_id, searchTerm)
            .set(UsageEvent.CommonEventData.method, action)
            .submit()
    }
}
