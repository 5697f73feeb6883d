/*
 * An "audio" feed item with a required mediaUrl, optional text and image, and author fields taken
 * from AuthorCore.
 */
package app.feed.items

import com.flipboard.data.models.ValidImage

class AudioItem<SR>(
    core: ItemCore<SR>,
    private val author: AuthorCore,
    val mediaUrl: String,
    val name: String?,
    val subtitle: String?,
    val summary: String?,
    val attribution: String?,
    val image: ValidImage?
) : BaseItem<SR>("audio", core), Author2 by author
