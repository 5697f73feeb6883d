package app.feed.items2

import app.feed.items.GroupItem
import flipboard.model.FeedItem

/** A storyboard in the feed: a group whose items are shown as pages that swipe sideways. */
class StoryBoardItem(val group: GroupItem<FeedItem>) : ItemLayoutConfig(ViewType.STORYBOARD, true, false, false)
