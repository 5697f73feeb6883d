package flipboard.service

import flipboard.model.FeedItem

/**
 * Picks the items of a feed worth keeping for reading later (offline or on return), by id.
 */
object FeedItemSaver {
    /**
     * The items with an id, keyed by it; with [includeChildren] the items of groups and albums too.
     * Items of a [transient] section are not kept.
     */
    fun toItemMap(items: List<FeedItem>, includeChildren: Boolean, transient: Boolean): Map<String, FeedItem> {
        if (transient) return emptyMap()
        val map = LinkedHashMap<String, FeedItem>()
        fun add(item: FeedItem) {
            item.id?.let { map[it] = item }
            if (includeChildren) item.items?.forEach(::add)
        }
        items.forEach(::add)
        return map
    }
}
