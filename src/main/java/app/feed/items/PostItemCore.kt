package app.feed.items

import com.flipboard.data.models.ValidImage

/**
 * Core data for a [PostItem].
 */
class PostItemCore<T>(
    /**
     * The title of this post.
     */
    val title: String,
    /**
     * The section post subtitle (equivalent to the description in old style posts).
     */
    val subtitle: String?,
    /**
     * The post description (equivalent to the subtitle in new style posts)
     */
    val description: String?,

    /**
     * Images for this post.
     */
    val images: List<ValidImage>?,

    /**
     * The section post item entries in this post.
     */
    private val items: List<ProfileFeedItem<T>>?
)
