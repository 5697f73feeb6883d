/*
 * Dialog body for the toxic-comment warning, which formats the warning string with the community
 * guidelines URL taken from the commentary view model.
 */
package app.commentary

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.ui.R
import app.ui.dialog.DialogText

internal class ToxicDialogContent(
    private val sheet: CommentaryComposeBottomSheet,
) {
    @Composable
    operator fun invoke() {
        renderToxicDialog()
    }

    @Composable
    fun renderToxicDialog() {
        DialogText.Body(
            text = stringResource(
                R.string.toxic_comment_warning,
                CommentaryComposeBottomSheet.commentaryViewModelOf(sheet).getCommunityGuidelinesUrl().invoke(),
            ),
        )
    }
}
