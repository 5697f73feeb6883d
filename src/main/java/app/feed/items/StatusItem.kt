package app.feed.items

import com.flipboard.data.models.ValidSectionLink

/**
 * An item that holds the payload of a status.
 */
class StatusItem<T>(
    core: ItemCore<T>,
    private val statusId : String?,
    /**
     * The status text.  Can be empty.
     */
    val text: String,
    /**
     * Links to sections for this status.
     */
    val sectionLinks: List<ValidSectionLink>,
    private val author: AuthorCore,
    /**
     * The attribution shown for this status.
     */
    val attribution: String?
) : BaseItem<T>("status", core), Author2 {
    /**
     * The author's name.
     */
    override val authorDisplayName: String? get() = author.authorDisplayName

    /**
     * A link to the section's page for the author.
     */
    override val authorSectionLink: ValidSectionLink? get() = author.authorSectionLink
}
