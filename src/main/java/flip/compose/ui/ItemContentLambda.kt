/*
 * Composes one lazy-list item as an ItemRow. It forwards the stored action, onClick and flags to
 * an ItemRowContentLambda that fills the row. When the changed flags in p3 show nothing new and
 * the composer allows it, the whole group is skipped. Otherwise the work runs between optional
 * trace markers.
 */
package flip.compose.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import app.action.ActionType
import kotlin.jvm.functions.Function3
import kotlin.jvm.internal.Lambda

internal class ItemContentLambda(
    private val action: ActionType,
    private val onClick: () -> Unit,
    private val flags: Int,
) : Lambda<Unit>(3), Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(p1: LazyItemScope, p2: Composer, p3: Int) {
        renderItem(p1 = p1, p2 = p2, p3 = p3)
    }

    fun renderItem(p1: LazyItemScope, p2: Composer, p3: Int) {
        // Nothing changed and the composer may skip: jump over this group.
        if (p3 and 0x51 == 0x10 && p2.skipping) {
            p2.skipToGroupEnd()
        } else {
            // Start and end are guarded separately by the same check, so when tracing is off no
            // trace events are emitted.
            if (isTraceInProgress()) {
                traceEventStart(
                    -229075188,
                    p3,
                    -1,
                    "com.flipboard.flip_compose.ui.Content.<anonymous>.<anonymous> (ZentaFenContentScreen.kt:254)"
                )
            }
            // Each pass that is not skipped builds a new ItemRowContentLambda and wraps it with
            // composableLambda under key 1756285848. The row then receives a constant changed
            // value of 6.
            ItemRow(
                content = composableLambda(
                    p2,
                    1756285848,
                    true,
                    ItemRowContentLambda(action, onClick, flags)
                ),
                composer = p2,
                changed = 6
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
