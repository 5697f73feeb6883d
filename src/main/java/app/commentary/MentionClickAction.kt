/*
 * Handles a tapped mention by passing it, with the attribution's possibly null section links, to
 * the sheet's applyMentionSelection.
 */
package app.commentary

import app.feed.items.Mention
import kotlin.jvm.internal.Lambda

internal class MentionClickAction(
    private val sheet: CommentaryComposeBottomSheet,
    private val flipAttribution: FlipAttribution,
) : Lambda<Unit>(1),
    Function1<Mention, Unit> {

    override fun invoke(mention: Mention) {
        CommentaryComposeBottomSheet.applyMentionSelection(
            sheet,
            mention,
            flipAttribution.sectionLinks
        )
    }
}
