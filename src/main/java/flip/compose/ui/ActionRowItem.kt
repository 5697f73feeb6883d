/*
 * A lazy-list item that places ActionRow inside ItemRow, so the action row runs in ItemRow's row
 * scope. Its own onClick and flags go to ActionRow unchanged, and all flag remapping happens
 * there.
 */
package flip.compose.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.internal.Lambda

internal class ActionRowItem(
    private val onClick: () -> Unit,
    private val flags: Int
) : Lambda<Unit>(3), Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        // This uses the same skip rule as the row it wraps: the item body is left out only when
        // changed and 81 equals 16 and skipping is allowed.
        if (changed and 81 == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-1855280622, changed, -1, "com.flipboard.flip_compose.ui.Content.<anonymous>.<anonymous> (ZentaFenContentScreen.kt:210)")
            }
            // composableLambda keys the wrapper with 211587486, the number ActionRow traces with.
            // A stable key lets the composer find the stored wrapper on each recomposition, while
            // the freshly built ActionRow carries the current onClick and flags.
            ItemRow(
                composableLambda(
                    composer,
                    211587486,
                    true,
                    ActionRow(onClick, flags)
                ), composer, 6
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
