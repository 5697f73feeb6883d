package app.feed.items2

/**
 * A card that spans the whole row.
 */
interface FullWidthItem {
    fun isFullWidth(): Boolean
}
