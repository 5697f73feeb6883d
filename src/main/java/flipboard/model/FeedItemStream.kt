package flipboard.model

/**
 * A feed sent as one JSON object rather than as a stream of items.
 */
class FeedItemStream {
    var items: List<FeedItem> = emptyList()
}
