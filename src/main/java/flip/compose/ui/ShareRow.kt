/*
 * Draws the share row by passing the share title and subtitle strings, plus the click callback, to
 * linkRowContent. It shares its title string with LinkRow but has a fixed subtitle and takes no
 * action, so it has no cast.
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

internal class ShareRow(
    private val onClick: () -> Unit,
    private val flags: Int
) : Lambda<Unit>(3), Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(scope: RowScope, composer: Composer, changed: Int) {
        if (changed and 81 == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(1983506838, changed, -1, "com.flipboard.flip_compose.ui.Content.<anonymous>.<anonymous>.<anonymous> (ZentaFenContentScreen.kt:233)")
            }
            // flags shl 6 and 896 drops flags bit 0 and every bit above 3: flags=8 gives 512,
            // while flags=16 gives 1024 and 896, which is 0.
            linkRowContent(
                title = stringResource(R.string.share_row_title, composer, 0),
                subtitle = stringResource(R.string.share_row_subtitle, composer, 0),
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
