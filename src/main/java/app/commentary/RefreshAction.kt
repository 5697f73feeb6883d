/*
 * Callback that asks the sheet's commentary view model to refresh.
 */
package app.commentary

internal class RefreshAction(
    private val sheet: CommentaryComposeBottomSheet,
) : () -> Unit {
    override fun invoke() {
        CommentaryComposeBottomSheet.commentaryViewModelOf(sheet).refresh()
    }
}
