/*
 * Composes Material Text that is clipped while collapsed and shown in full when expanded. The
 * modifier gets a height cap and click handling only when those are asked for. maxLines and
 * overflow are switched on the expanded flag.
 */
package text

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/**
 * Text that shows at most [maxLines] lines (and at most [collapsedHeight], when given) with an ellipsis until
 * [expanded] is set, then shows all of it. Taps go to [onClick] and long presses to [onLongClick].
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ExpandableText(
    text: AnnotatedString,
    modifier: Modifier = Modifier,
    inlineContent: Map<String, InlineTextContent> = emptyMap(),
    style: TextStyle = TextStyles.Body.textStyle,
    color: Color = Color.Unspecified,
    collapsedHeight: Dp? = null,
    maxLines: Int = Int.MAX_VALUE,
    lineHeight: TextUnit = TextUnit.Unspecified,
    expanded: Boolean = false,
    onClick: (() -> Unit)? = null,
    onLongClick: (() -> Unit)? = null,
) {
    var textModifier = modifier
    // The height cap applies only while collapsed, so expanding removes it.
    if (!expanded && collapsedHeight != null) textModifier = textModifier.heightIn(max = collapsedHeight)
    if (onClick != null || onLongClick != null) {
        // combinedClickable needs a tap handler, so text with only a long press gets a tap that
        // does nothing.
        textModifier = textModifier.combinedClickable(onLongClick = onLongClick, onClick = { onClick?.invoke() })
    }
    // With maxLines 3, collapsed text stops at the third line with an ellipsis. Expanded text gets
    // no line limit and is clipped rather than ellipsized.
    Text(
        text = text,
        modifier = textModifier,
        color = color,
        lineHeight = lineHeight,
        overflow = if (expanded) TextOverflow.Clip else TextOverflow.Ellipsis,
        maxLines = if (expanded) Int.MAX_VALUE else maxLines,
        inlineContent = inlineContent,
        style = style
    )
}
