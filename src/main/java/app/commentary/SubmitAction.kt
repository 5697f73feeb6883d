/*
 * Callback that asks the sheet's commentary view model to report the comment that is currently
 * selected.
 */
package app.commentary

internal class SubmitAction(
    private val sheet: CommentaryComposeBottomSheet,
) : () -> Unit {
    override fun invoke() {
        CommentaryComposeBottomSheet.commentaryViewModelOf(sheet).reportSelectedComment()
    }
}
