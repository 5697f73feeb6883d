package app.feed.items2

/**
 * A card view holder that wants to know when the list has stopped scrolling.
 */
interface ItemHolder {
    fun onScrollSettled()
}
