package app.feed.items

import com.flipboard.data.models.ValidImage
import com.flipboard.data.models.ValidSectionLink

/**
 * An item corresponding to a post.
 *
 * Uses [core] for information shared by all items, and [PostItemCore] for information specific to
 * posts.
 */
open class PostItem<T>(
    core: ItemCore<T>,
    sourceUrl: String,
    private val author: AuthorCore,
    private val postItemCore: PostItemCore<T>
) : BaseHeaderItem<T>("post", core, sourceUrl), Author2 {
    /**
     * The author's name.
     */
    override val authorDisplayName: String? get() = author.authorDisplayName

    /**
     * A link to the section's page for the author.
     */
    override val authorSectionLink: ValidSectionLink? get() = author.authorSectionLink

    /**
     * The post description (equivalent to the subtitle in new style posts).
     */
    open val description: String? get() = postItemCore.description

    /**
     * The section post subtitle (equivalent to the description in old style posts).
     */
    open val subtitle: String? get() = postItemCore.subtitle

    /**
     * Images for this post.
     */
    open val images: List<ValidImage>? get() = postItemCore.images

    /**
     * The title of this post.
     */
    open val title: String get() = postItemCore.title
}
