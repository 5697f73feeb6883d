package app.feed.items

import com.flipboard.data.models.ValidImage

/**
 * Passes null as the last FeedItem2 argument; Author2 members are forwarded to author.
 */
class ImageItem<SR>(
    core: ItemCore<SR>,
    sourceUrl: String,
    val image: ValidImage,
    val caption: String?,
    private val author: AuthorCore,
    val metadata: TextValue?
) : FeedItem2<SR>("image", core, sourceUrl, null), Author2 by author
