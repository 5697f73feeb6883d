/*
 * Holds one shared composable lambda that renders the select-URL screen title, using the
 * select_url_title string at 16sp with a 20sp line height.
 */
package flip.compose.ui

import androidx.compose.material.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp
import app.R

object SelectUrlComposables {

    /**
     * It skips through skipToGroupEnd when the flags masked with 0x0B equal 0x02 and the composer
     * is skipping; otherwise it emits the Text, wrapped in a trace event only while tracing is
     * active.
     */
    val titleLambda = composableLambdaInstance(
        1646019860,
        false
    ) { composer: Composer, i: Int ->
        if (i and 0x0B != 0x02 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(1646019860, i, -1,
                    "com.flipboard.flip_compose.ui.ComposableSingletons$SelectUrlContentScreenKt.lambda-1.<anonymous> " +
                            "(SelectUrlContentScreen.kt:175)"
                )
            }
            Text(
                text = stringResource(id = R.string.select_url_title),
                style = TextStyle(fontSize = 16.sp, lineHeight = 20.sp)
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
