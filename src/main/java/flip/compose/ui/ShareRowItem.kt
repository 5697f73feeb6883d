/*
 * A lazy-list item that hands ShareRow to ItemRow through composableLambda, keyed 1983506838 like
 * ShareRow's trace section. onClick and flags pass straight through.
 */
package flip.compose.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.internal.Lambda

internal class ShareRowItem(
    private val onClick: () -> Unit,
    private val flags: Int
) : Lambda<Unit>(3), Function3<LazyItemScope, Composer, Int, Unit> {

    override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        // The item is skipped only when changed and 81 equals 16 and the composer reports it may
        // skip.
        if (changed and 81 == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Tracing begins only while a trace is being recorded, and the matching end below
            // checks the same condition.
            if (isTraceInProgress()) {
                traceEventStart(-1854198, changed, -1, "com.flipboard.flip_compose.ui.Content.<anonymous>.<anonymous> (ZentaFenContentScreen.kt:232)")
            }
            ItemRow(
                composableLambda(
                    composer, 1983506838, true,
                    ShareRow(
                        onClick = onClick,
                        flags = flags
                    )
                ), composer, 6
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
