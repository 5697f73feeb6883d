package app.commentary

import kotlin.jvm.internal.Lambda

internal class DispatchSelectionAction(
    private val sheet: CommentaryComposeBottomSheet,
    private val flipAttribution: FlipAttribution,
) : Lambda<Unit>(0),
    Function0<Unit> {

    /**
     * Hands the attribution's author name to the sheet, wrapped as an Error action result.
     */
    override fun invoke() {
        CommentaryComposeBottomSheet.submitReplyFrom(
            sheet,
            CommentActionResult.Error(flipAttribution.authorDisplayName)
        )
    }
}
