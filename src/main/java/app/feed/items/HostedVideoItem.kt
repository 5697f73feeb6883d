package app.feed.items

import com.flipboard.data.models.ValidImage

/**
 * A video played from [videoUrl] (of type [mimeType], when known); [videoSource] is the page
 * the video comes from.
 */
class HostedVideoItem<T>(
    core: ItemCore<T>,
    title: String,
    desc: String?,
    posterImage: ValidImage?,
    author: AuthorCore,
    videoLength: Int?,
    val mimeType: String?,
    val videoUrl: String,
    val videoSource: String
) : ProfileFeedItem<T>(core, videoSource, title, desc, posterImage, author, videoLength)
