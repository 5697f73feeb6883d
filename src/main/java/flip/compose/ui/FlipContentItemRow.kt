/*
 * Renders a submit row inside ItemRow's row scope by handing the action, cast to SubmitAction, and
 * the callback to submitRow.
 */
package flip.compose.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import app.action.ActionType
import kotlin.jvm.internal.Lambda

internal class FlipContentItemRow(
    private val action: ActionType,
    private val onAction: () -> Unit,
    private val flags: Int
) : Lambda<Unit>(3), Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(scope: RowScope, composer: Composer, changed: Int) {
        if (changed and 81 == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(1529064858, changed, -1, "com.flipboard.flip_compose.ui.Content.<anonymous>.<anonymous>.<anonymous> (ZentaFenContentScreen.kt:269)")
            }
            // The cast throws ClassCastException for any other action type, so this row must only
            // be built for a SubmitAction. The mask moves flags bits 1–3 into bits 4–6: flags=2
            // gives 16 and flags=1 gives 0.
            submitRow(
                (action as ActionType.SubmitAction), onAction, composer, (flags shl 3 and 112)
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
