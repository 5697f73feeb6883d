package app.commentary

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.internal.Lambda

/**
 * Sticky header content that shows the context item header of the given comment item.
 */
internal class StickyHeaderContent(private val item: CommentItem) : Lambda<Unit>(3),
    Function3<LazyItemScope, Composer, Int, Unit> {

    override fun invoke(
        stickyHeaderScope: LazyItemScope,
        composer: Composer,
        changed: Int,
    ) {
        // When nothing has changed and the composer allows skipping, this recomposition is
        // skipped.
        if ((changed and 0x51) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                610295180,
                changed,
                -1,
                "com.flipboard.commentary.CommentaryComposeBottomSheet.headerSheetContent.<anonymous> (CommentaryComposeBottomSheet.kt:155)"
            )
        }
        CommentaryHeaderViews.ContextItemHeader(item.contextItem, composer, 8)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
