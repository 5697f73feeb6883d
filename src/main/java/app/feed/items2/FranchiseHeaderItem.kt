/*
 * Builds the header card for a franchise group, exposing its title and its subtitle flattened to
 * one line.
 */
package app.feed.items2

import app.feed.items.GroupItem
import flipboard.model.FeedItem

class FranchiseHeaderItem(franchiseItem: GroupItem<FeedItem>) :
    ItemLayoutConfig(ViewType.GROUP_HEADER, false, true, false) {

    val title = franchiseItem.title

    val description =
        franchiseItem.subtitle?.replace(PATTERN_LINE_BREAK.toRegex(), " ")

    private val sectionLink = franchiseItem.sectionLink2

    val franchiseItem = franchiseItem

    companion object {
        /**
         * \R matches any line-break sequence, so each run of breaks becomes one space.
         */
        private const val PATTERN_LINE_BREAK = "\\R+"
    }
}
