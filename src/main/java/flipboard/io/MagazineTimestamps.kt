package flipboard.io

import flipboard.service.FlipboardManager

/**
 * When each of the user's magazine feeds was last updated on this device.
 */
object MagazineTimestamps {

    /** The time (ms) the feed [feedId] was last fetched, or 0 when it never was (or the user has no such section). */
    fun lastUpdated(feedId: String): Long =
        FlipboardManager.instance.user.findSection(feedId)?.getLastUpdateTime() ?: 0L
}
