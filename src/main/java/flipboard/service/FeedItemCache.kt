package flipboard.service

import android.util.LruCache
import flipboard.model.FeedItem

/**
 * The feed items recently shown or about to be shown, by id, so an item can be opened again without
 * going back to its feed. Holds the last [maxItems] stored.
 */
class FeedItemCache(maxItems: Int = 200) {
    private val cache = LruCache<String, FeedItem>(maxItems)

    fun store(items: Map<String, FeedItem>) {
        items.forEach { (id, item) -> cache.put(id, item) }
    }

    fun get(id: String): FeedItem? = cache.get(id)
}
