/*
 * List entry of type CURRENT_VIDEO_INFO carrying the current video's profile item.
 */
package flipboard.activities

import flipboard.model.FeedItem
import app.feed.items.ProfileFeedItem

internal class VideoInfoItem(val videoItem: ProfileFeedItem<FeedItem>) : VideoListItem(VideoListItemType.CURRENT_VIDEO_INFO) {
}
