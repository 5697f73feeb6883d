/*
 * Holds ready-built composable lambdas for a magazine selection screen: a title text, an add icon,
 * and lazy-list item bodies that show either a centred header row or an uppercased label passed to
 * showMagazineHeader. Each lambda is created once as a property of the object, so callers reuse
 * the same instance across recompositions. Every body follows one pattern: when the composer is
 * skipping and the flags allow it, it calls skipToGroupEnd; otherwise it opens a trace event if
 * tracing is active, emits the UI, and closes the trace. Start and end each check
 * isTraceInProgress on their own, so they pair up only while tracing stays on for the whole body.
 */
package flip.compose.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp
import app.R
import java.util.Locale
import theme.AppTextStyles

object SelectMagazinesComposables {

    /**
     * Title content for an add-magazine control, showing the add_magazine string at 14sp with a
     * 20sp line height; it takes only a composer and flags, so it fits a slot with no receiver
     * scope.
     */
    val titleLambda = composableLambdaInstance(
        -368928034,
        false
    ) { composer: Composer, i: Int ->
        if (i and 0x0B != 0x02 || !composer.skipping) {
            // The body runs when the flags masked with 0x0B differ from 0x02 or the composer is
            // not skipping; for example, flags of 0x02 with skipping true go to the else branch.
            if (isTraceInProgress()) {
                // The key passed here matches the one given to composableLambdaInstance, so the
                // trace event lines up with this lambda, and the label string is only used for
                // trace display.
                traceEventStart(-368928034, i, -1,
                    "com.flipboard.flip_compose.ui.ComposableSingletons$SelectMagazinesScreenKt.lambda-1.<anonymous> " +
                            "(SelectMagazinesScreen.kt:281)"
                )
            }
            Text(
                text = stringResource(id = R.string.add_magazine),
                style = TextStyle(fontSize = 14.sp, lineHeight = 20.sp)
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipping leaves the group emitted last time in place instead of running
            // stringResource and Text again.
            composer.skipToGroupEnd()
        }
    }

    /**
     * Uses the add_magazine string as the icon's content description, so screen readers announce
     * the same text the title shows; the tint comes from a colour resource rather than the theme.
     */
    val iconLambda = composableLambdaInstance(
        1654571517,
        false
    ) { composer: Composer, i: Int ->
        if (i and 0x0B != 0x02 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(1654571517, i, -1,
                    "com.flipboard.flip_compose.ui.ComposableSingletons$SelectMagazinesScreenKt.lambda-2.<anonymous> " +
                            "(SelectMagazinesScreen.kt:274)"
                )
            }
            Icon(
                imageVector = Icons.Filled.Add,
                contentDescription = stringResource(id = R.string.add_magazine),
                tint = colorResource(id = R.color.add_icon_tint)
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Receives a LazyItemScope that it ignores, so it serves as a lazy list item body; its skip
     * check masks the flags with 0x51 and compares against 0x10, unlike the title and icon
     * lambdas.
     */
    val itemLambda = composableLambdaInstance(
        1473627987,
        false
    ) { _: LazyItemScope, composer: Composer, i: Int ->
        if (i and 0x51 != 0x10 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(1473627987, i, -1,
                    "com.flipboard.flip_compose.ui.ComposableSingletons$SelectMagazinesScreenKt.lambda-3.<anonymous> " +
                            "(SelectMagazinesScreen.kt:376)"
                )
            }
            // fillMaxWidth together with Arrangement.Center centres the text across the full list
            // width rather than within the text's own width.
            Row(
                modifier = Modifier.Companion.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center
            ) {
                Text(
                    text = stringResource(id = R.string.list_header_title),
                    color = colorResource(id = R.color.list_header_text),
                    style = AppTextStyles.Header.textStyle
                )
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Passes the uppercased header_label string, the composer and 0 on to showMagazineHeader.
     */
    val headerLambda = composableLambdaInstance(
        -1516996548,
        false
    ) { _: LazyItemScope, composer: Composer, i: Int ->
        if (i and 0x51 != 0x10 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(-1516996548, i, -1,
                    "com.flipboard.flip_compose.ui.ComposableSingletons$SelectMagazinesScreenKt.lambda-4.<anonymous> " +
                            "(SelectMagazinesScreen.kt:387)"
                )
            }
            showMagazineHeader(
                stringResource(id = R.string.header_label).uppercase(Locale.ROOT),
                composer, 0
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Same shape as headerLambda, but it passes the uppercased action_label string to
     * showMagazineHeader.
     */
    val actionLambda = composableLambdaInstance(
        -1944266277,
        false
    ) { _: LazyItemScope, composer: Composer, i: Int ->
        if (i and 0x51 != 0x10 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(-1944266277, i, -1,
                    "com.flipboard.flip_compose.ui.ComposableSingletons$SelectMagazinesScreenKt.lambda-5.<anonymous> " +
                            "(SelectMagazinesScreen.kt:417)"
                )
            }
            showMagazineHeader(
                stringResource(id = R.string.action_label).uppercase(Locale.ROOT),
                composer, 0
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Same shape as headerLambda, but it passes the uppercased section_label string to
     * showMagazineHeader.
     */
    val sectionLambda = composableLambdaInstance(
        1923431290,
        false
    ) { _: LazyItemScope, composer: Composer, i: Int ->
        if (i and 0x51 != 0x10 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(1923431290, i, -1,
                    "com.flipboard.flip_compose.ui.ComposableSingletons$SelectMagazinesScreenKt.lambda-6.<anonymous> " +
                            "(SelectMagazinesScreen.kt:452)"
                )
            }
            showMagazineHeader(
                stringResource(id = R.string.section_label).uppercase(Locale.ROOT),
                composer, 0
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Emits the same centred list_header_title row as itemLambda, but under its own key, so each
     * slot that uses it keeps a separate group.
     */
    val emptyStateLambda = composableLambdaInstance(
        -1109814582,
        false
    ) { _: LazyItemScope, composer: Composer, i: Int ->
        if (i and 0x51 != 0x10 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(-1109814582, i, -1,
                    "com.flipboard.flip_compose.ui.ComposableSingletons$SelectMagazinesScreenKt.lambda-7.<anonymous> " +
                            "(SelectMagazinesScreen.kt:526)"
                )
            }
            Row(
                modifier = Modifier.Companion.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center
            ) {
                Text(
                    text = stringResource(id = R.string.list_header_title),
                    color = colorResource(id = R.color.list_header_text),
                    style = AppTextStyles.Header.textStyle
                )
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipping keeps the previously emitted row instead of resolving the string and colour
            // resources again.
            composer.skipToGroupEnd()
        }
    }
}
