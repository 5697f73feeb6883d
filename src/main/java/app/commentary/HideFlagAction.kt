/*
 * Callback that sets the deleting state to false on the sheet's commentary view model.
 */
package app.commentary

internal class HideFlagAction(
    private val sheet: CommentaryComposeBottomSheet,
) : () -> Unit {
    override fun invoke() {
        CommentaryComposeBottomSheet.commentaryViewModelOf(sheet).setDeleting(false)
    }
}
