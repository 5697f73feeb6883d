/*
 * Builds an AnnotatedString from a string resource in which the inserted format argument is drawn
 * in a given colour. When no placeholder position is found, the text is returned uncoloured.
 */
package timeutil

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.res.stringResource
import app.ext.indexOfFormatArg

object ComposeUtil {
    @Composable
    fun applyColorToStringWithFormatArg(@ColorRes color: Int, @StringRes template: Int, formatArg: String)
            : AnnotatedString {
        // The position is taken from the unformatted template but applied to the formatted text.
        // It lines up only when formatting leaves the text before the placeholder unchanged.
        val formatArgPos: Int = stringResource(template).indexOfFormatArg()

        return if (formatArgPos == -1) {
            // A result of -1 means no coloured range is added.
            AnnotatedString(stringResource(template, formatArg))
        } else
            AnnotatedString(
                stringResource(template, formatArg),
                listOf(
                    AnnotatedString.Range(
                        SpanStyle(color = colorResource(color)),
                        start = formatArgPos,
                        end = formatArgPos + formatArg.length)))
    }
}
