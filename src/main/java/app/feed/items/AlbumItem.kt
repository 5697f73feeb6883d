package app.feed.items

import com.flipboard.data.models.ValidImage

/**
 * Passes null as the last FeedItem2 argument; Author2 members are forwarded to author.
 */
class AlbumItem<SR>(
    core: ItemCore<SR>,
    private val author: AuthorCore,
    val title: String,
    val description: String?,
    val images: List<ValidImage>,
    sourceUrl: String
) : FeedItem2<SR>("album", core, sourceUrl, null), Author2 by author
