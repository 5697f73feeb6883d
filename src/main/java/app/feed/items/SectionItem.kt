package app.feed.items

import com.flipboard.data.models.ValidImage
import com.flipboard.data.models.ValidSectionLink

/**
 * An item for a section.
 */
class SectionItem<T>(
    core: ItemCore<T>,
    sourceUrl: String,
    /**
     * The display title of this section.
     */
    val title: String,
    sectionLink: ValidSectionLink,
    val imageAttribution: String?,
    val image: ValidImage?,
    private val author: AuthorCore,
    val highlighted: Boolean,
    val index: Int?
) : BaseHeaderItem<T>("section", core, sourceUrl), Author2 {
    /**
     * The section link for this item.
     */
    val sectionPageLink: ValidSectionLink = sectionLink

    /**
     * The section ID taken from the section link of this item.
     */
    val sectionId: String? = sectionLink.sectionId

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
