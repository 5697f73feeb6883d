package app.feed.items2

import app.feed.items.SectionCoverItem
import flipboard.model.FeedItem

/**
 * The title header of a topic (or of a feed drawn by a feed config): the title, wide when [isWide],
 * with the brackets around it left out when [hideBrackets].
 */
class SectionTitleHeaderItem(
    coverItem: SectionCoverItem<FeedItem>,
    val isWide: Boolean,
    val hideBrackets: Boolean,
) : BaseHeaderItem(ViewType.SECTION_TITLE_HEADER, coverItem), PlainCard {
    override val cardTitle: CharSequence get() = if (hideBrackets) coverItem.title else "[ ${coverItem.title} ]"
    override val cardSubtitle: CharSequence? get() = coverItem.description
    override val openTarget: app.feed.items.BaseItem<FeedItem>? get() = null
}
