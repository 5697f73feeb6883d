package app.feed.items2

import flipboard.model.FeedItem

/**
 * A card the plain card holder can draw: a title, a line under it, and the item a tap opens
 * (null for a card that opens nothing).
 */
interface PlainCard {
    val cardTitle: CharSequence?
    val cardSubtitle: CharSequence?
    val openTarget: app.feed.items.BaseItem<FeedItem>?
}
