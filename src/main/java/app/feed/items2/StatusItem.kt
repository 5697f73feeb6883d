/*
 * Adapts a status item, which may carry an embedded feed item, into a layout entry. The companion
 * picks the view type from the embedded item, the requested size and a config switch. When an
 * embedded item exists it becomes the wrapped item and also feeds `embedded`; otherwise the status
 * itself is wrapped. An optional index becomes a numbered label.
 */
package app.feed.items2

import app.feed.items.BaseItem.ItemSize
import com.flipboard.data.models.ValidSectionLink
import flipboard.model.FeedItem
import flipboard.service.ConfigRepository

class StatusItem(
    val statusItem: app.feed.items.StatusItem<FeedItem>,
    item: app.feed.items.BaseItem<FeedItem>?,
    size: ItemSize,
    private val index: Int?,
    fullWidth: Boolean,
) : BaseItem<app.feed.items.BaseItem<FeedItem>>(
    viewType = viewTypeFor(size, item),
    item = item ?: statusItem,
    fullWidth = fullWidth
) {
    val embedded: FeedItemInfo? = item?.let(::FeedItemInfo)
    val text = statusItem.text
    /**
     * Index 3 gives "3."; a null index leaves the label null.
     */
    val numberLabel = index?.let { "$it." }
    val links: List<ValidSectionLink> = statusItem.sectionLinks
    
    companion object Factory {
        fun viewTypeFor(size: ItemSize, v: app.feed.items.BaseItem<FeedItem>?): ViewType {
            // `&&` binds tighter than `||`, so a classic layout is used when the item is non-null
            // and not a status, or when notes are disabled. For example, a null item with notes on
            // gives COMPOSE, and a null item with notes off and Small size gives SMALL.
            val viewType = if (v != null && v !is app.feed.items.StatusItem<*>
                || !ConfigRepository.getConfig().enableVenetiaNotes
            ) {
                if (v is app.feed.items.SectionItem) {
                    ViewType.ITEM_STATUS_SECTION
                } else {
                    // Undefined size falls back to the carousel default, and any size other than
                    // Small gives MEDIUM.
                    val itemSize = if (size == ItemSize.Undefined)
                        CarouselLayoutTypes.defaultItemSize() else size
                    
                    if (itemSize == ItemSize.Small)
                        ViewType.ITEM_STATUS_SMALL
                    else
                        ViewType.ITEM_STATUS_MEDIUM
                }
            } else {
                ViewType.ITEM_STATUS_COMPOSE
            }
            
            return viewType
        }
    }
}
