/*
 * Link callback for likes rows that sends the chosen section link to the sheet's static opener,
 * holding the sheet so that later clicks can reach it.
 */
package app.commentary

import com.flipboard.data.models.ValidSectionLink

internal class LikesLinkClick(
    private val sheet: CommentaryComposeBottomSheet,
) : (ValidSectionLink) -> Unit {
    override fun invoke(sectionLink: ValidSectionLink) {
        onLinkClick(sectionLink)
    }

    fun onLinkClick(link: ValidSectionLink) {
        CommentaryComposeBottomSheet.openSectionLinkFrom(sheet, link)
    }
}
