package app.commentary

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.internal.Lambda

/**
 * Renders the context status header for one lazy list item. Mention clicks go back to the sheet
 * along with this item.
 */
internal class HeaderSheetItemContent(
    private val item: CommentItem,
    private val isMagazine: Boolean,
    private val sheet: CommentaryComposeBottomSheet,
) : Lambda<Unit>(3),
    Function3<LazyItemScope, Composer, Int, Unit> {

    override fun invoke(
        itemScope: LazyItemScope,
        composer: Composer,
        changed: Int,
    ) {
        // When the changed flags show no new input and the composer allows skipping, the earlier
        // output is kept and nothing below runs.
        if ((changed and 0x51) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // Trace events are recorded only while a trace is in progress.
        if (isTraceInProgress()) {
            traceEventStart(
                -2020327144,
                changed,
                -1,
                "com.flipboard.commentary.CommentaryComposeBottomSheet.headerSheetContent.<anonymous> (CommentaryComposeBottomSheet.kt:145)"
            )
        }
        CommentaryHeaderViews.ContextStatusHeader(
            item.contextItem,
            isMagazine,
            CommentaryComposeBottomSheet.MentionClick(
                sheet,
                item
            ),
            composer,
            8
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
