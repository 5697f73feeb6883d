package app.feed.items2

import app.feed.items.SectionItem
import flipboard.model.FeedItem

/** A section link the feed marks as highlighted, drawn as a large card. */
class HighlightedSectionItemViewModel(item: SectionItem<FeedItem>, isStream: Boolean) :
    SectionItemViewModel(item, isStream, ViewType.SECTION_ITEM_HIGHLIGHTED)
