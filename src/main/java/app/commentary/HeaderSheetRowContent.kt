package app.commentary

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.platform.h0_2
import kotlin.jvm.internal.Lambda

/**
 * Row showing the flip attribution with its caption. Selection, link and mention actions are wired
 * back to the sheet.
 */
internal class HeaderSheetRowContent(
    private val flipAttribution: FlipAttribution,
    private val isMagazine: Boolean,
    private val item: CommentItem,
    private val sheet: CommentaryComposeBottomSheet,
) : Lambda<Unit>(3),
    Function3<LazyItemScope, Composer, Int, Unit> {

    @OptIn(InternalComposeApi::class)
    override fun invoke(
        itemScope: LazyItemScope,
        composer: Composer,
        changed: Int,
    ) {
        // When nothing has changed and the composer allows skipping, the whole row is skipped.
        if ((changed and 0x51) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -628027916,
                changed,
                -1,
                "com.flipboard.commentary.CommentaryComposeBottomSheet.headerSheetContent.<anonymous>.<anonymous> (CommentaryComposeBottomSheet.kt:161)"
            )
        }
        // The error flag and the caption are read from the view model on each run, so both follow
        // its current state. New action instances are created every time.
        CommentaryHeaderViews.FlipAttributionWithCaption(
            flipAttribution,
            isMagazine,
            item.allowCommenting,
            CommentaryComposeBottomSheet.commentaryViewModelOf(sheet)
                .actionResult is CommentActionResult.Error,
            CommentaryComposeBottomSheet.commentaryViewModelOf(sheet).buildCaption(
                composer.consume(h0_2.g()),
                true,
                null
            ),
            DispatchSelectionAction(sheet, flipAttribution),
            ClearSelectionAction(sheet),
            OpenFirstLinkAction(flipAttribution, sheet),
            OpenLastLinkAction(flipAttribution, sheet),
            MentionClickAction(sheet, flipAttribution),
            composer,
            32776
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
