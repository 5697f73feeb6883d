/*
 * Tab descriptors with a mutable kind: either a Section tab with an optional FeedBoard listener,
 * or a creator tab.
 */
package flipboard.gui.board

import flipboard.service.Section

sealed class FeedTab(var kind: Int) {

    class SectionTab(kind: Int, val section: Section) : FeedTab(kind) {
        var listener: FeedBoard? = null

        override fun toString(): String {
            return section.title + " : " + section.remoteId
        }

    }

    class CreatorTab(kind: Int) : FeedTab(kind) {
        override fun toString(): String {
            return "CREATOR"
        }
    }
}
