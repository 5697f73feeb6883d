package app.feed.items

import com.flipboard.data.models.ValidImage

/**
 * Author2 members are forwarded to author.
 */
class ImageItem<SR>(
    core: ItemCore<SR>,
    sourceUrl: String,
    val image: ValidImage,
    val caption: String?,
    private val author: AuthorCore,
    val metadata: TextValue?
) : BaseHeaderItem<SR>("image", core, sourceUrl), Author2 by author
