package flipboard.gui

/**
 * Keeps track of the list positions taken by views placed over the feed after it was built (ads),
 * so later placements can keep their distance from them. [reset] forgets them all, as when the feed
 * is rebuilt.
 */
class FloatingViewCoordinator {
    private val positions = sortedSetOf<Int>()

    fun register(position: Int) {
        positions.add(position)
    }

    /** The placed position closest above [position], or null when there is none. */
    fun lastBefore(position: Int): Int? = positions.headSet(position).lastOrNull()

    fun reset() {
        positions.clear()
    }
}
