/*
 * Builds a link row for an OpenDomain action. The title reuses the share row title string, and the
 * subtitle is the link row format string filled with the action's urlDomain. Both strings and the
 * click callback go to linkRowContent, the same content ShareRow uses.
 */
package flip.compose.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.stringResource
import app.action.ActionType
import flip.compose.R
import kotlin.jvm.internal.Lambda

internal class LinkRow(
    private val action: ActionType,
    private val onClick: () -> Unit,
    private val flags: Int
) : Lambda<Unit>(3), Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(scope: RowScope, composer: Composer, changed: Int) {
        if (changed and 81 == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(1869896343, changed, -1, "com.flipboard.flip_compose.ui.Content.<anonymous>.<anonymous>.<anonymous> (ZentaFenContentScreen.kt:244)")
            }
            // The subtitle cast requires an OpenDomain action and throws for any other type, and
            // urlDomain is the only format argument. The last argument keeps flags bits 1–3 as
            // bits 7–9, so flags=4 gives 256.
            linkRowContent(
                title = stringResource(R.string.share_row_title, composer, 0),
                subtitle = stringResource(R.string.link_row_subtitle, arrayOf<Any>((action as ActionType.OpenDomain).urlDomain), composer, 64),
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
