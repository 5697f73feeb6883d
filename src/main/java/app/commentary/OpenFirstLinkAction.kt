/*
 * Opens the attribution's first pinned section link through the sheet, and does nothing when there
 * are no section links or none is pinned.
 */
package app.commentary

import app.feed.items.firstPinnedLink
import kotlin.jvm.internal.Lambda

internal class OpenFirstLinkAction(
    private val flipAttribution: FlipAttribution,
    private val sheet: CommentaryComposeBottomSheet,
) : Lambda<Unit>(0),
    Function0<Unit> {

    override fun invoke() {
        flipAttribution.sectionLinks?.firstPinnedLink()?.let { link ->
            CommentaryComposeBottomSheet.openSectionLinkFrom(sheet, link)
        }
    }
}
