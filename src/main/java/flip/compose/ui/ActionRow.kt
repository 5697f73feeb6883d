/*
 * Draws one action row inside a row scope by resolving the action row title and subtitle strings
 * and passing them, with the click callback, to actionRowContent. ActionRowItem builds it and
 * stores it with composableLambda under key 211587486, the same key this row uses for its trace
 * section.
 */
package flip.compose.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.stringResource
import flip.compose.R
import kotlin.jvm.internal.Lambda

internal class ActionRow(
    private val onClick: () -> Unit,
    private val flags: Int
) : Lambda<Unit>(3), Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(scope: RowScope, composer: Composer, changed: Int) {
        // The body is skipped only when changed masked with 81 equals 16 and the composer allows
        // skipping. For example, changed=16 can skip, while changed=17 gives 17 and always runs.
        if (changed and 81 == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(211587486, changed, -1, "com.flipboard.flip_compose.ui.Content.<anonymous>.<anonymous>.<anonymous> (ZentaFenContentScreen.kt:211)")
            }
            // The last argument moves flags bits 1–3 into bits 7–9 and drops the rest: flags=2
            // gives 128, flags=15 gives 896 and flags=1 gives 0.
            actionRowContent(
                title = stringResource(R.string.action_row_title, composer, 0),
                subtitle = stringResource(R.string.action_row_subtitle, composer, 0),
                onClick = onClick,
                composer,
                flags shl 6 and 896
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
