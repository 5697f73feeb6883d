/*
 * Callback that asks the sheet's commentary view model to reload.
 */
package app.commentary

internal class ReloadAction(
    private val sheet: CommentaryComposeBottomSheet,
) : () -> Unit {
    override fun invoke() {
        CommentaryComposeBottomSheet.commentaryViewModelOf(sheet).reload()
    }
}
