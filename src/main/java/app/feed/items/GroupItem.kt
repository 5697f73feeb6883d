/*
 * A "group" feed item that holds child items with optional header and footer text, and flags
 * recommendation groups by type2.
 */
package app.feed.items

import com.flipboard.data.models.ValidSectionLink

open class GroupItem<SR>(
    core: ItemCore<SR>,
    val title: String?,
    val items: List<BaseItem<SR>>,
    val sectionLink2: ValidSectionLink?,
    val expanded: Boolean,
    val subtitle: String?,
    val footer: String?,
    val caption: String?,
    val type2: String?
) : BaseItem<SR>("group", core) {

    /**
     * Set once at construction, so it does not change later; for example, "recommendedMagazines"
     * gives true, while null or any other string gives false.
     */
    val recommended: Boolean = isRecommendedType(type2)

    companion object {
        private val recommendedTypes: Set<String> = setOf("recommendedTopics", "recommendedMagazines")

        fun isRecommendedType(type2: String?): Boolean = type2 in recommendedTypes
    }
}
