package app.feed.items2

import app.feed.items.BaseItem.ItemSize
import app.feed.items.ImageItem
import flipboard.model.FeedItem

/**
 * A photo card: the image with its caption. [widthHint] and [heightHint] are the space the feed
 * offers (0 when unknown); the card keeps the image's own proportions inside it.
 */
class ImageItemViewModel(
    item: ImageItem<FeedItem>,
    val size: ItemSize,
    isStream: Boolean,
    val widthHint: Int,
    val heightHint: Int,
) : BaseItem<ImageItem<FeedItem>>(ViewType.ITEM_IMAGE, item, !isStream), PlainCard {
    val image = item.image
    override val cardTitle: CharSequence? get() = item.caption
    override val cardSubtitle: CharSequence? get() = item.authorDisplayName
    override val openTarget get() = item
}
