package flipboard.gui.section

import flipboard.model.FeedItem

/** What a share action sends: an item or a whole section. */
sealed class ShareInfo {
    /** shareIndex is the position of the chosen share target, -1 when the chooser decides. */
    class Item(
        val item: FeedItem,
        val shareIndex: Int = -1,
        val withComment: Boolean = false,
    ) : ShareInfo()

    class Section(
        val section: flipboard.service.Section,
        val shareIndex: Int = -1,
    ) : ShareInfo()
}
