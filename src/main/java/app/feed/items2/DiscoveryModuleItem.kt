package app.feed.items2

import app.feed.items.GroupItem
import flipboard.model.FeedItem

/** A discovery module in the feed: a group whose items are shown as tiles. */
class DiscoveryModuleItem(val group: GroupItem<FeedItem>) : ItemLayoutConfig(ViewType.DISCOVERY_MODULE, true, false, false)
