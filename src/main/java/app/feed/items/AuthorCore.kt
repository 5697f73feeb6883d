/*
 * Author data in which only the display name and section link belong to Author2, so items that
 * delegate to it expose just those two.
 */
package app.feed.items

import com.flipboard.data.models.ValidImage
import com.flipboard.data.models.ValidSectionLink

data class AuthorCore(
    override val authorDisplayName: String?,
    override val authorSectionLink: ValidSectionLink?,
    val authorImage: ValidImage?,
    val authorUsername: String?
) : Author2
