/*
 * A condensed feed-header item that reports whether its cover is verified and whether it is
 * condensed.
 */
package app.feed.items2

import app.feed.items.SectionCoverItem
import flipboard.model.FeedItem

class CondensedHeaderItem(coverItem: SectionCoverItem<FeedItem>, private val isCondensed: Boolean) : BaseHeaderItem(ViewType.FEED_HEADER_PACKAGE_CONDENSED, coverItem) {
        val isVerified = coverItem.payload.verifiedType != null
        fun isCondensed() = isCondensed
}
