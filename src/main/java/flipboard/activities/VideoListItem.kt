package flipboard.activities

import app.feed.items.HostedVideoItem
import flipboard.model.FeedItem

/** The kinds of row in the video side list; the adapter uses the ordinal as the view type. */
internal enum class VideoListItemType {
    CURRENT_VIDEO_INFO, HEADER, VIDEO_ITEM, NO_MORE_VIDEOS
}

/** A row of the video side list. */
internal abstract class VideoListItem(val type: VideoListItemType)

/** The header above the list, naming the section the videos come from. */
internal class HeaderItem(val sectionTitle: String) : VideoListItem(VideoListItemType.HEADER)

/** A video that can be played next. */
internal class VideoEntryItem(val videoItem: HostedVideoItem<FeedItem>) : VideoListItem(VideoListItemType.VIDEO_ITEM)

/** Shown in place of the videos when the section has no more. */
internal class NoMoreVideosItem : VideoListItem(VideoListItemType.NO_MORE_VIDEOS)
