package app.feed.items2

import app.feed.items.SectionCoverItem
import flipboard.model.FeedItem

/**
 * The header of a section that is not a topic: title, description and author. With
 * [enableTapForMore] a tap opens the cover item for more about the section.
 */
class SectionHeaderViewModel(coverItem: SectionCoverItem<FeedItem>, val enableTapForMore: Boolean) :
    BaseHeaderItem(ViewType.SECTION_HEADER, coverItem), PlainCard {
    override val cardTitle: CharSequence get() = coverItem.title
    override val cardSubtitle: CharSequence? get() = coverItem.description ?: coverItem.authorDisplayName
    override val openTarget: app.feed.items.BaseItem<FeedItem>? get() = if (enableTapForMore) coverItem else null
}
