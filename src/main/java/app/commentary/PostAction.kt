/*
 * Callback that clears the input on the sheet's mentions view model; SendCommentAction passes it
 * to addComment.
 */
package app.commentary

internal class PostAction(
    private val sheet: CommentaryComposeBottomSheet,
) : () -> Unit {
    override fun invoke() {
        CommentaryComposeBottomSheet.mentionsViewModelOf(sheet).clearInput()
    }
}
