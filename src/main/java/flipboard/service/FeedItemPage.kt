package flipboard.service

import flipboard.model.FeedItem

/**
 * fromCache and complete can change after construction; complete starts as false.
 */
private class FeedItemPage internal constructor(
    val resultItems: List<FeedItem>,
    var fromCache: Boolean,
    var complete: Boolean = false,
)
