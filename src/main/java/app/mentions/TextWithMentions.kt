/*
 * Renders text in which each mention appears as a clickable avatar chip inline with the
 * surrounding words. splitByMentions cuts the MentionEditor text into segments that each end at a
 * mention. toAnnotatedString turns those segments into plain text plus an inline-content marker
 * keyed by the mention's token. generateInlineContent builds the chip for each key, with a
 * placeholder sized from the measured label. The composable caches these results with remember and
 * hands text and chips to ExpandableText or to Text.
 */
package app.mentions

import android.graphics.Paint
import android.graphics.Rect
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material.Chip
import androidx.compose.material.ChipDefaults
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.core.content.res.ResourcesCompat
import flip.compose.images.Avatar
import app.feed.items.Mention
import app.feed.items.MentionEditor
import resources.R
import text.ExpandableText
import text.TextStyles
import app.ext.ellipsize

@Composable
fun TextWithMentions(
    mentionsString: MentionEditor,
    modifier: Modifier = Modifier,
    style: TextStyle = TextStyles.Body.textStyle,
    color: Color = colorResource(R.color.mention_text),
    overflow: Dp? = null,
    maxLines: Int = Int.MAX_VALUE,
    textOverflow: TextOverflow = TextOverflow.Clip,
    lineHeight: TextUnit = TextUnit.Unspecified,
    onMentionSelected: (Mention) -> Unit,
    avatarSize: Dp = 18.dp,
    chipBackgroundColor: Color = colorResource(R.color.mention_chip_background),
    chipContentColor: Color = Color.White,
    chipTextStyle: TextStyle = TextStyles.Caption.textStyle,
    expandable: Boolean = false,
    expanded: Boolean = false,
    onClick: (() -> Unit)? = null,
    onLongClick: (() -> Unit)? = null,
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    // Set to the chip font and size and used only to measure labels; it is remembered without
    // keys, so it keeps the values from the first composition.
    val paint = remember {
        Paint().apply {
            typeface = ResourcesCompat.getFont(context, R.font.mention_chip)
            textSize = density.run { chipTextStyle.fontSize.toPx() }
        }
    }

    // Recomputed only when the text changes; a new mentions list with the same text keeps the
    // previous split.
    val parts by remember(mentionsString.text) {
        mutableStateOf(splitByMentions(mentionsString))
    }

    val annotated by remember(parts) {
        mutableStateOf(parts.toAnnotatedString())
    }

    // Keyed on parts alone, so sizes, colours and onMentionSelected are taken from the composition
    // in which parts last changed.
    val inlineContent by remember(parts) {
        mutableStateOf(
            generateInlineContent(
                avatarSize = avatarSize,
                density = density,
                paint = paint,
                chipBackgroundColor = chipBackgroundColor,
                chipContentColor = chipContentColor,
                onMentionSelected = onMentionSelected,
                chipTextStyle = chipTextStyle,
                parts = parts
            )
        )
    }

    // The expandable form is used only when lines are actually limited; overflow, expanded,
    // onClick and onLongClick reach only ExpandableText, and textOverflow reaches only Text.
    if (expandable && maxLines != Int.MAX_VALUE) {
        ExpandableText(
            text = annotated,
            modifier = modifier,
            inlineContent = inlineContent,
            style = style,
            color = color,
            collapsedHeight = overflow,
            maxLines = maxLines,
            lineHeight = lineHeight,
            expanded = expanded,
            onClick = onClick,
            onLongClick = onLongClick
        )
    } else {
        Text(
            text = annotated,
            modifier = modifier,
            color = color,
            lineHeight = lineHeight,
            overflow = textOverflow,
            maxLines = maxLines,
            inlineContent = inlineContent,
            style = style
        )
    }
}

/**
 * Each mention is emitted as an inline-content marker whose id is its token, matching the keys
 * built by generateInlineContent, with the display name as alternate text.
 */
private fun List<Pair<String, Mention?>>.toAnnotatedString(): AnnotatedString {
    return buildAnnotatedString {
        for ((text, mention) in this@toAnnotatedString) {
            // Removes any case-sensitive copy of the token from the preceding text, so the mention
            // shows only as the chip.
            val cleanedText = mention?.mentionText?.let { text.replace(it, "") } ?: text
            append(cleanedText)
            mention?.let {
                appendInlineContent(it.mentionText, it.userDisplayName)
            }
        }
    }
}


@OptIn(ExperimentalMaterialApi::class)
private fun generateInlineContent(
    avatarSize: Dp,
    density: Density,
    paint: Paint,
    chipBackgroundColor: Color,
    chipContentColor: Color,
    onMentionSelected: (Mention) -> Unit,
    chipTextStyle: TextStyle,
    parts: List<Pair<String, Mention?>>,
): Map<String, InlineTextContent> {
    // The placeholder is 4dp taller than the avatar; with the default 18dp avatar it is 22dp.
    val height = avatarSize + 4.dp
    // Placeholder takes sp, so dp values are converted through density and font scale.
    val heightSp = with(density) { height.toSp() }
    val inline = mutableMapOf<String, InlineTextContent>()

    for ((_, mention) in parts) {
        if (mention == null) continue

        val tag = mention.mentionText
        // The same shortened label is measured here and shown in the chip, so the placeholder
        // width follows the displayed text.
        val label = mention.userDisplayName.ellipsize(30)

        val bounds = Rect()
        // Measures the label's pixel extent in the chip font and size.
        paint.getTextBounds(label, 0, label.length, bounds)
        // Example: a label 60px wide at density 2 is 30dp, so with the default avatar the width is
        // 30 + 22 + 24 = 76dp.
        val textWidth = with(density) { bounds.width().toDp() }

        // Room for the label, the avatar and the chip padding
        val width = with(density) { (textWidth + height + 24.dp).toSp() }

        // Keyed by token; two mentions with the same token share one entry, and the later one
        // overwrites the earlier.
        inline[tag] = InlineTextContent(
            placeholder = Placeholder(
                width = width,
                height = heightSp,
                placeholderVerticalAlign = PlaceholderVerticalAlign.TextCenter
            )
        ) {

            // Clicking the chip reports this mention through onMentionSelected.
            Chip(
                onClick = { onMentionSelected(mention) },
                colors = ChipDefaults.chipColors(
                    backgroundColor = chipBackgroundColor,
                    contentColor = chipContentColor
                ),
                leadingIcon = {
                    Avatar(
                        size = avatarSize,
                        name = mention.userDisplayName,
                        url = mention.userAvatarUrl,
                        isCircular = true
                    )
                }
            ) {
                Text(
                    text = label,
                    maxLines = 1,
                    style = chipTextStyle
                )
            }
        }
    }

    return inline
}


// Pairs the text before each mention with that mention; trailing text gets no mention
private fun splitByMentions(mentionsString: MentionEditor): List<Pair<String, Mention?>> {
    val words = mentionsString.text
    val mentions = mentionsString.mentions

    // Only the first case-insensitive occurrence of each token is found; mentions whose token is
    // absent are dropped, and the rest are ordered by position.
    val mentionRanges = mentions.mapNotNull { mention ->
        val token = mention.mentionText
        val start = words.indexOf(token, ignoreCase = true)
        if (start >= 0) Triple(start, start + token.length, mention) else null
    }.sortedBy { it.first }

    var lastIndex = 0
    val result = mutableListOf<Pair<String, Mention?>>()

    // Example: "hi @ann and @bob!" with tokens @bob and @ann gives ("hi ", ann), (" and ", bob)
    // and ("!", null).
    for ((start, end, mention) in mentionRanges) {
        // Skips a range that starts inside the previous one, such as a repeated or overlapping
        // token, so segments never overlap.
        if (start < lastIndex) continue
        result += words.substring(lastIndex, start) to mention
        lastIndex = end
    }

    // Text after the last mention becomes a final segment with no mention; empty text yields an
    // empty list.
    if (lastIndex < words.length) {
        result += words.substring(lastIndex) to null
    }

    return result
}
