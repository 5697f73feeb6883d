package app.commentary

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.stringResource
import app.ui.R
import app.ui.dialog.DialogText

internal class ToxicDialogContent(
    private val sheet: CommentaryComposeBottomSheet,
) : (Composer, Int) -> Unit {

    override fun invoke(
        composer: Composer,
        flags: Int,
    ) {
        renderToxicDialog(composer, flags)
    }

    fun renderToxicDialog(
        composer: Composer,
        flags: Int,
    ) {
        // Skip recomposition when the inputs are unchanged.
        if ((flags and 0xB) == 0x2 && composer.skipping) {
            // Skips only when bit 0x2 is set and bits 0x1 and 0x8 are clear. For example, flags
            // 0x2 skips and 0x3 renders.
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    2049884803,
                    flags,
                    -1,
                    "com.flipboard.commentary.CommentaryComposeBottomSheet.displayToxicCommentDialogIfPresent.<anonymous>.<anonymous> (CommentaryComposeBottomSheet.kt:467)",
                )
            }
            // The guidelines URL is fetched on every render and formatted into the warning text.
            DialogText.Body(
                text = stringResource(
                    R.string.toxic_comment_warning,
                    arrayOf(CommentaryComposeBottomSheet.commentaryViewModelOf(sheet).getCommunityGuidelinesUrl().invoke()),
                    composer,
                    64,
                ),
                composer = composer,
                flags = 0,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
