package app.feed.items

import com.flipboard.data.models.ValidImage

/**
 * A video hosted on YouTube; [youtubeLink] is the page it plays from, and its length is not known.
 */
class YoutubeVideoItem<T>(
    core: ItemCore<T>,
    title: String,
    desc: String?,
    posterImage: ValidImage?,
    author: AuthorCore,
    val youtubeLink: String
) : ProfileFeedItem<T>(core, youtubeLink, title, desc, posterImage, author, null)
