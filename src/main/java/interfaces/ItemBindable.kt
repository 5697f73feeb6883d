package interfaces

/**
 * A feed card that wants to know when it comes into or leaves the user's sight, e.g. to report the
 * items it shows.
 */
interface ItemBindable {
    /** Tells the card whether the user can see it; returns the visibility it now assumes. */
    fun setVisibleToUser(visibleToUser: Boolean): Boolean
}
