/*
 * Send callback that clears a shared flag and then asks the commentary view model to add the
 * current mention text as a comment, passing PostAction along.
 */
package app.commentary

import kotlin.jvm.internal.Ref

internal class SendCommentAction(
    private val flag: Ref.BooleanRef,
    private val sheet: CommentaryComposeBottomSheet,
) : () -> Unit {
    override fun invoke() {
        // This is set before addComment is called, so the flag is already false while the add
        // runs.
        flag.element = false
        CommentaryComposeBottomSheet.commentaryViewModelOf(sheet).addComment(
            sheet.requireContext(),
            CommentaryComposeBottomSheet.mentionsViewModelOf(sheet).commentText(),
            true,
            PostAction(sheet)
        )
    }
}
