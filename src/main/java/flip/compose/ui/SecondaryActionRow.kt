/*
 * Draws the secondary action row with actionRowContent, the same content ActionRow uses, but with
 * the secondary action title and subtitle strings. Both strings are resolved through the composer
 * each time the body runs.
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

internal class SecondaryActionRow(
    private val onClick: () -> Unit,
    private val flags: Int
) : Lambda<Unit>(3), Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(scope: RowScope, composer: Composer, changed: Int) {
        if (changed and 81 == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(2097117333, changed, -1, "com.flipboard.flip_compose.ui.Content.<anonymous>.<anonymous>.<anonymous> (ZentaFenContentScreen.kt:222)")
            }
            // The last argument keeps flags bits 1–3 as bits 7–9: flags=3 gives 192, and 192 and
            // 896 is 128.
            actionRowContent(
                title = stringResource(R.string.secondary_action_title, composer, 0),
                subtitle = stringResource(R.string.secondary_action_subtitle, composer, 0),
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
