package app.feed.items

import com.flipboard.data.models.ValidImage

/**
 * A video item. [image] is the poster image, [subtitle] the description and [duration] the
 * length in seconds when it is known. Author2 members are forwarded to author.
 */
sealed class ProfileFeedItem<T>(
    core: ItemCore<T>,
    sourceUrl: String,
    val title: String,
    val subtitle: String?,
    val image: ValidImage?,
    private val author: AuthorCore,
    val duration: Int?
) : BaseHeaderItem<T>("video", core, sourceUrl), Author2 by author
