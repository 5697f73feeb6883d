/*
 * Renders the toggle row within ItemRow's row scope, passing the action cast to ToggleAction,
 * together with the callback, to toggleRow.
 */
package flip.compose.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import app.action.ActionType
import kotlin.jvm.internal.Lambda

internal class FlipSectionItemRow(
    private val action: ActionType,
    private val onAction: () -> Unit,
    private val flags: Int,
) : Lambda<Unit>(3), Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(scope: RowScope, composer: Composer, changed: Int) {
        if (changed and 81 == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(1415454363, changed, -1, "com.flipboard.flip_compose.ui.Content.<anonymous>.<anonymous>.<anonymous> (ZentaFenContentScreen.kt:276)")
            }
            // Any action that is not a ToggleAction makes this cast throw. The mask is flags
            // shifted left by 3 and kept to bits 4–6: flags=6 gives 48 and flags=9 gives 64.
            toggleRow(
                (action as ActionType.ToggleAction), onAction,
                composer, (flags shl 3 and 112)
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
