/*
 * A lazy-list item that wraps LinkRow in ItemRow, storing it with composableLambda under key
 * 1869896343, the same key LinkRow traces with. It adds no logic of its own: action, onClick and
 * flags reach LinkRow unchanged, so the action must be an OpenDomain.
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

internal class LinkRowItem(
    private val action: ActionType,
    private val onClick: () -> Unit,
    private val flags: Int
) : Lambda<Unit>(3), Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        // The item is skipped only when changed and 81 equals 16 and the composer allows skipping.
        // For example, changed=0 gives 0 and always runs the body.
        if (changed and 81 == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-115464693, changed, -1, "com.flipboard.flip_compose.ui.Content.<anonymous>.<anonymous> (ZentaFenContentScreen.kt:243)")
            }
            ItemRow(
                composableLambda(
                    composer, 1869896343, true,
                    LinkRow(action = action, onClick = onClick, flags = flags)
                ), composer, 6
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
