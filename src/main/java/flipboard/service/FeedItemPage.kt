/*
 * Holds mutable feed items, plus a fromCache flag and a complete flag that defaults to false.
 */
package flipboard.service

import flipboard.model.FeedItem

internal class FeedItemPage internal constructor(
    val resultItems: MutableList<FeedItem>,
    var fromCache: Boolean,
    var complete: Boolean = false,
)
