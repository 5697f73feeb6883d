/*
 * Callback that sets the report-shown state to false on the sheet's commentary view model.
 */
package app.commentary

internal class ResetFlagAction(
    private val sheet: CommentaryComposeBottomSheet,
) : () -> Unit {
    override fun invoke() {
        CommentaryComposeBottomSheet.commentaryViewModelOf(sheet).setReportShown(false)
    }
}
