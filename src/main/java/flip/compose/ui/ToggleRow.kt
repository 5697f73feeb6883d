/*
 * Renders the row for an ImageAction inside a row scope by passing the cast action and the click
 * callback to imageRow.
 */
package flip.compose.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import app.action.ActionType
import kotlin.jvm.internal.Lambda

internal class ToggleRow(
    private val action: ActionType,
    private val onClick: () -> Unit,
    private val flags: Int
) : Lambda<Unit>(3), Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(scope: RowScope, composer: Composer, changed: Int) {
        if (changed and 81 == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    1756285848, changed, -1, "com.flipboard.flip_compose.ui.Content.<anonymous>.<anonymous>.<anonymous> (ZentaFenContentScreen.kt:255)"
                )
            }
            // An action that is not an ImageAction makes the cast throw. Unlike the other rows,
            // this mask always sets bit 3 on top of flags bits 1–3 moved to bits 4–6: flags=2
            // gives 16 or 8 = 24, and flags=0 gives 8.
            imageRow(
                action as ActionType.ImageAction, onClick, composer, flags shl 3 and 112 or 8
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
