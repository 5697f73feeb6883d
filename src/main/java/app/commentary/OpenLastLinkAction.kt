/*
 * Opens the attribution's first featured section link through the sheet, and does nothing when
 * there are no section links or none is featured.
 */
package app.commentary

import app.feed.items.firstFeaturedLink
import kotlin.jvm.internal.Lambda

internal class OpenLastLinkAction(
    private val flipAttribution: FlipAttribution,
    private val sheet: CommentaryComposeBottomSheet,
) : Lambda<Unit>(0),
    Function0<Unit> {

    override fun invoke() {
        flipAttribution.sectionLinks?.firstFeaturedLink()?.let { link ->
            CommentaryComposeBottomSheet.openSectionLinkFrom(sheet, link)
        }
    }
}
