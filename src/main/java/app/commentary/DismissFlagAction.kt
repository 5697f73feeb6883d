/*
 * Callback that sets the blocking state to false on the sheet's commentary view model.
 */
package app.commentary

internal class DismissFlagAction(
    private val sheet: CommentaryComposeBottomSheet,
) : () -> Unit {
    override fun invoke() {
        CommentaryComposeBottomSheet.commentaryViewModelOf(sheet).setBlocking(false)
    }
}
