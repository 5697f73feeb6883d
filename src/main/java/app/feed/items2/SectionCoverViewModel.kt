package app.feed.items2

import app.feed.items.SectionCoverItem
import flipboard.model.FeedItem

/** The cover of a user's own section: its image, title and description at the top of the feed. */
class SectionCoverViewModel(coverItem: SectionCoverItem<FeedItem>) :
    BaseHeaderItem(ViewType.SECTION_COVER, coverItem), PlainCard {
    override val cardTitle: CharSequence get() = coverItem.title
    override val cardSubtitle: CharSequence? get() = coverItem.description ?: coverItem.authorDisplayName
    override val openTarget: app.feed.items.BaseItem<FeedItem>? get() = null
}
