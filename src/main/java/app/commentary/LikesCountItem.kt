package app.commentary

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.flipboard.data.models.Commentary

/**
 * Renders the likes count. The list is held as State, so its size is taken each time the body
 * runs.
 */
internal class LikesCountItem(
    private val likes: State<List<Commentary>>,
) : (LazyItemScope, Composer, Int) -> Unit {

    override fun invoke(
        scope: LazyItemScope,
        composer: Composer,
        flags: Int,
    ) {
        renderCount(scope, flags, composer)
    }

    fun renderCount(
        scope: LazyItemScope,
        flags: Int,
        composer: Composer,
    ) {
        // Skip recomposition when the inputs are unchanged.
        if ((flags and 0x51) == 0x10 && composer.skipping) {
            // Skips only when bit 0x10 is set and bits 0x01 and 0x40 are clear. For example, flags
            // 0x10 skips and 0x11 renders.
            composer.skipToGroupEnd()
        } else {
            // Start and end are each guarded, so nothing is traced while tracing is off.
            if (isTraceInProgress()) {
                traceEventStart(
                    -673448329,
                    flags,
                    -1,
                    "com.flipboard.commentary.CommentaryComposeBottomSheet.LikesSheetContent.<anonymous>.<anonymous>.<anonymous> (CommentaryComposeBottomSheet.kt:349)",
                )
            }
            LikesCommentaryViews.LikesCountDisplay(
                count = CommentaryComposeBottomSheet.readLikesComments(likes).size,
                composer = composer,
                flags = 0,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
