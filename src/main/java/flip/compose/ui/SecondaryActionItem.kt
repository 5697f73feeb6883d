/*
 * A lazy-list item for the secondary action: SecondaryActionRow is wrapped by composableLambda
 * under key 2097117333, matching its trace key, and handed to ItemRow. Only onClick and flags are
 * carried, and no action object is involved, so there is no type precondition.
 */
package flip.compose.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.internal.Lambda

internal class SecondaryActionItem(
    private val onClick: () -> Unit,
    private val flags: Int
) : Lambda<Unit>(3), Function3<LazyItemScope, Composer, Int, Unit> {

    override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
        if (changed and 81 == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(111756297, changed, -1, "com.flipboard.flip_compose.ui.Content.<anonymous>.<anonymous> (ZentaFenContentScreen.kt:221)")
            }
            // A new SecondaryActionRow is built on each pass, so the stored wrapper picks up the
            // current onClick and flags.
            ItemRow(
                composableLambda(
                    composer, 2097117333, true,
                    SecondaryActionRow(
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
