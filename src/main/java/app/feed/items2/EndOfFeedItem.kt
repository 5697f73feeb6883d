package app.feed.items2

/**
 * The marker card shown after the last item once the section has no more items.
 */
class EndOfFeedItem : ItemLayoutConfig(ViewType.END_OF_FEED, false, false, false)
