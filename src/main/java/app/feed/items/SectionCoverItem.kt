package app.feed.items

import com.flipboard.data.models.ValidImage
import com.flipboard.data.models.ValidSectionLink

/**
 * An item for the primary cover for a section page.
 */
data class SectionCoverItem<T>(
    override val core: ItemCore<T>,

    /**
     * The section ID for the section of this cover.
     */
    val sectionId: String,

    /**
     * The title of the cover.
     */
    val title: String,

    /**
     * The image to display in the cover.
     */
    val image: ValidImage?,
    val imageAttribution: String?,
    val description: String?,
    val author: AuthorCore
) : BaseItem<T>("sectionCover", core), Author2 {
    /**
     * The author's name.
     */
    override val authorDisplayName: String? get() = author.authorDisplayName

    /**
     * A link to the section's page for the author.
     */
    override val authorSectionLink: ValidSectionLink? get() = author.authorSectionLink

    /**
     * An image for the author.
     */
    val authorImage: ValidImage? get() = author.authorImage
}
