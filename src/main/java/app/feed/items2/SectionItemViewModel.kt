package app.feed.items2

import app.feed.items.SectionItem
import flipboard.model.FeedItem

/**
 * A card for a link to a section (a topic, magazine or profile); a tap opens the section. Inside
 * a group ([isStream]) the card takes a cell of the row rather than the whole width.
 */
open class SectionItemViewModel(
    item: SectionItem<FeedItem>,
    val isStream: Boolean,
    viewType: ViewType = ViewType.SECTION_ITEM,
) : BaseItem<SectionItem<FeedItem>>(viewType, item, !isStream), PlainCard {
    val sectionLink = item.sectionPageLink
    override val cardTitle: CharSequence get() = if (item.imageAttribution == "topic") "#" + item.title else item.title
    override val cardSubtitle: CharSequence? get() = item.authorDisplayName
    override val openTarget get() = item
}
