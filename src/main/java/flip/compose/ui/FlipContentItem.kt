/*
 * A lazy-list item that hosts a submit row by wrapping FlipContentItemRow in ItemRow under key
 * 1529064858, the key that row traces with. The action, callback and flags pass through untouched,
 * so the action given here must be a SubmitAction or the inner cast fails.
 */
package flip.compose.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import app.action.ActionType
import kotlin.jvm.internal.Lambda

internal class FlipContentItem(
    private val action: ActionType,
    private val onAction: () -> Unit,
    private val flags: Int
) : Lambda<Unit>(3), Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        if (changed and 81 == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-456296178, changed, -1, "com.flipboard.flip_compose.ui.Content.<anonymous>.<anonymous> (ZentaFenContentScreen.kt:268)")
            }
            // The stored wrapper is found again by its fixed key on each recomposition, and the
            // freshly built FlipContentItemRow supplies the current action and onAction.
            ItemRow(
                composableLambda(composer, 1529064858, true, FlipContentItemRow(action, onAction, flags)), composer, 6
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
