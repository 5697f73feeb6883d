/*
 * A lazy-list item that hosts a toggle row: ItemRow receives FlipSectionItemRow, wrapped by
 * composableLambda under key 1415454363 to match that row's trace key. The action, callback and
 * flags are forwarded as given, so the action must be a ToggleAction for the inner cast to
 * succeed.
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

internal class FlipSectionItem(
    private val action: ActionType,
    private val onAction: () -> Unit,
    private val flags: Int
) : Lambda<Unit>(3), Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        // When changed and 81 equals 16 and the composer may skip, neither ItemRow nor the inner
        // toggle row is recomposed from here.
        if (changed and 81 == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-569906673, changed, -1, "com.flipboard.flip_compose.ui.Content.<anonymous>.<anonymous> (ZentaFenContentScreen.kt:275)")
            }
            ItemRow(
                composableLambda(composer, 1415454363, true, FlipSectionItemRow(action, onAction, flags)), composer, 6
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
