package app.feed.items2

import app.feed.items.SectionCoverItem
import flipboard.model.FeedItem

/**
 * A header card built from the section's cover item.
 */
abstract class BaseHeaderItem(type: ViewType, val coverItem: SectionCoverItem<FeedItem>) :
    ItemLayoutConfig(type, true, false, false)
