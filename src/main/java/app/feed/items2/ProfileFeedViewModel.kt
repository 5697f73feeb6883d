package app.feed.items2

import app.feed.items.BaseItem.ItemSize
import app.feed.items.ProfileFeedItem
import flipboard.model.FeedItem

/** A card for an entry of a profile's feed: its title, subtitle and image. */
class ProfileFeedViewModel(
    item: ProfileFeedItem<FeedItem>,
    val size: ItemSize,
    isStream: Boolean,
) : BaseItem<ProfileFeedItem<FeedItem>>(ViewType.ITEM_PROFILE_FEED, item, !isStream), PlainCard {
    val image = item.image
    override val cardTitle: CharSequence get() = item.title
    override val cardSubtitle: CharSequence? get() = item.subtitle
    override val openTarget get() = item
}
