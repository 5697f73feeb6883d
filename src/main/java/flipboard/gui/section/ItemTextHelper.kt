package flipboard.gui.section

import flipboard.model.FeedItem

/** Texts derived from a feed item. */
object ItemTextHelper {
    /** The item's title, or the fallback when it has none (or only blanks). */
    @JvmStatic
    fun titleOrDefault(item: FeedItem, fallback: String): String =
        item.title?.takeIf { it.isNotBlank() } ?: fallback
}
