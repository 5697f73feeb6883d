package app.feed.items2

import app.feed.items.BaseItem.ItemSize
import com.flipboard.data.models.ValidImage
import flipboard.model.FeedItem

object ItemStateFactory {
    /** An image at least this wide (px) can fill a large card. */
    private const val LARGE_IMAGE_MIN_WIDTH = 600

    /**
     * The size the item asks for wins; an item that names none is sized from its place and its
     * first image: no image gives a small card, the first card of several with a wide image a
     * large one, and the rest a medium one.
     */
    fun resolveSize(item: app.feed.items.BaseItem<FeedItem>, image: ValidImage?, size: ItemSize, index: Int, count: Int): ItemSize {
        if (size != ItemSize.Undefined) return size
        val itemSize = item.size
        if (itemSize != ItemSize.Undefined) return itemSize
        return when {
            image == null -> ItemSize.Small
            index == 0 && count > 1 && image.width >= LARGE_IMAGE_MIN_WIDTH -> ItemSize.Large
            else -> ItemSize.Medium
        }
    }

    /**
     * How many of the cards count as feed items (cards that hold an item).
     */
    fun countItems(items: List<ItemLayoutConfig>): Int = items.count { toFeedItem(it) != null }

    /**
     * The feed items the cards show, in order; cards without an item are skipped.
     */
    fun toFeedItems(items: List<ItemLayoutConfig>): List<FeedItem> = items.mapNotNull(::toFeedItem)

    private fun toFeedItem(config: ItemLayoutConfig): FeedItem? = when (config) {
        is BaseItem<*> -> config.item.payload
        is ItemState<*> -> (config.item as? app.feed.items.BaseItem<*>)?.payload as? FeedItem
        else -> null
    }
}
