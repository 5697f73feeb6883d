package app.feed.items

import com.flipboard.data.models.ValidImage

/**
 * Author2 members are forwarded to author.
 */
class AlbumItem<SR>(
    core: ItemCore<SR>,
    private val author: AuthorCore,
    val title: String,
    val description: String?,
    val images: List<ValidImage>,
    sourceUrl: String
) : BaseHeaderItem<SR>("album", core, sourceUrl), Author2 by author
