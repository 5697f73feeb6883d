package tracking

import flipboard.model.FeedItem
import flipboard.model.getStyle

/** The display style reported in usage events for an item: the style its render hints ask for. */
object ItemDisplayStyle {
    fun forItem(item: FeedItem): String? = item.getStyle()
}
