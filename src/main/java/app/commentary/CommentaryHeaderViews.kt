/*
 * Renders three header blocks for a commentary view: a context item card, a status-style context
 * header, and an attribution block with caption, author, date and action buttons. Each composable
 * reads a ContextItem or FlipAttribution, picks colours from resources using flags such as
 * isStatus, contextItemIsStatus and isContextItem, and draws optional fields only when they are
 * non-null. Taps on mentions, the author and the magazine go back to the caller through lambdas.
 * buildAttributionText tags parts of the attribution label with "link" annotations whose items,
 * "author" and "magazine", the ClickableText handler reads back by tap offset.
 */
package app.commentary

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import flip.compose.images.Avatar
import app.feed.items.Mention
import app.feed.items.MentionEditor.Companion.fromText
import app.mentions.TextWithMentions
import app.theme.CommentaryTextStyles
import coil.compose.AsyncImage
import coil.request.ImageRequest
import timeutil.getCommentaryDate

/**
 * Draws an accent ColorBar above a padded row holding an optional avatar and a column of up to two
 * single-line, ellipsized texts, the name and the subtitle.
 */
@Composable
internal fun ContextItemHeader(contextItem: ContextItem) {
    Column(
        modifier = Modifier
            .wrapContentHeight()
            .fillMaxWidth()
            .background(colorResource(id = R.color.itemBackground)),
        horizontalAlignment = Alignment.Start
    ) {
        ColorBar(colorResource(id = R.color.itemAccent))
        Row(
            modifier = Modifier
                .wrapContentHeight()
                .fillMaxWidth()
                .padding(16.dp)
        ) {
            // When avatarUrl is null, the image and its 8dp spacer are both skipped, so the text
            // column starts right at the row's 16dp padding.
            if (contextItem.avatarUrl != null) {
                // Coil loads the URL asynchronously with a crossfade. The image is cropped to fill
                // a 48dp square with 4dp rounded corners, and a null contentDescription leaves it
                // without an accessibility label.
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(contextItem.avatarUrl)
                        .crossfade(true)
                        .build(),
                    contentDescription = null,
                    modifier = Modifier
                        .size(48.dp)
                        .clip(RoundedCornerShape(4.dp)),
                    contentScale = ContentScale.Crop
                )
                Spacer(Modifier.width(8.dp))
            }
            Column(verticalArrangement = Arrangement.Center) {
                // The 4dp spacer sits inside this branch, so a missing name leaves no gap above
                // the subtitle.
                if (contextItem.displayName != null) {
                    Text(
                        contextItem.displayName,
                        color = colorResource(id = R.color.primary),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = CommentaryTextStyles.Body.regular
                    )
                    Spacer(Modifier.height(4.dp))
                }

                if (contextItem.subtitle != null) {
                    Text(
                        text = contextItem.subtitle,
                        color = colorResource(id = R.color.secondary),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = CommentaryTextStyles.Caption.small
                    )
                }
            }
        }

    }
}
/**
 * Status variant of the context header. It has no top padding, so the ColorBar touches the top
 * edge. The item text is rebuilt with its mentions, capped at five lines, and expands or collapses
 * as the caller's expanded flag says. The subtitle shows only for items that are not statuses.
 */
@Composable
internal fun ContextStatusHeader(
    contextItem: ContextItem, expanded: Boolean,
    onMentionSelected: (Mention) -> Unit
) {
    Column(
        modifier = Modifier
            .wrapContentHeight()
            .fillMaxWidth()
            .background(colorResource(id = R.color.statusBackground))
            .padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        ColorBar(colorResource(id = R.color.statusAccent))
        // A null text skips the whole block, including its 16dp spacer.
        contextItem.text?.let { contextItemText ->
            Spacer(Modifier.height(16.dp))
            val mentionEditor =
                contextItemText.fromText(contextItem.mentions)
            // For example, a 16sp style gives a line height of 23.2sp by the multiplier below.
            val textStyle = CommentaryTextStyles.Body.regular
            TextWithMentions(
                mentionsString = mentionEditor,
                style = textStyle,
                color = colorResource(id = R.color.primary),
                maxLines = 5,
                // Line height is 1.45 times the font size of the style
                lineHeight = textStyle.fontSize * 1.45f,
                onMentionSelected = onMentionSelected,
                chipBackgroundColor = colorResource(id = R.color.statusMention),
                expandable = true,
                expanded = expanded
            )
        }

        // The subtitle needs both a non-null value and a non-status item. Either check failing
        // drops its spacer as well.
        if (contextItem.subtitle != null && !contextItem.isStatus) {
            Spacer(Modifier.height(16.dp))
            Text(
                text = contextItem.subtitle, color = colorResource(id = R.color.statusSecondary),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = CommentaryTextStyles.Caption.regular
            )
        }

    }
}
/**
 * Draws an optional caption, then a row with a clickable avatar, an attribution label and a date
 * in a weighted column, an optional reply button, and an overflow button that always shows.
 */
@Composable
internal fun FlipAttributionWithCaption(
    flipAttribution: FlipAttribution,
    showFullCaption: Boolean,
    showReplyButton: Boolean,
    isReplySelected: Boolean,
    overflowOptions: List<OverflowMenuOption>,
    onReplySelect: () -> Unit,
    onReplyUnselect: () -> Unit,
    onClickAuthor: () -> Unit,
    onClickMagazine: () -> Unit,
    onMentionSelected: (Mention) -> Unit
) {
    // Status context with the context item itself gives statusBackground. Status context with
    // another item gives cardBackground. A non-status context gives plainBackground whatever
    // isContextItem is.
    val background = if (flipAttribution.contextItemIsStatus) {
        if (flipAttribution.isContextItem) {
            R.color.statusBackground
        } else {
            R.color.cardBackground
        }
    } else {
        R.color.plainBackground
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(colorResource(id = background))
            .padding(16.dp),
        horizontalAlignment = Alignment.Start
    ) {

        // This one colour is shared by the caption text, the label style, the reply button and the
        // overflow button.
        val authorColor = colorResource(
            id = if (flipAttribution.contextItemIsStatus) {
                R.color.primary
            } else {
                R.color.titleDark
            }
        )
        // The caption needs text and must not belong to the context item. Its mention chips come
        // from sectionLinks, and the chip colour follows the status flag.
        if (flipAttribution.captionText != null && !flipAttribution.isContextItem) {
            val mentionEditor = flipAttribution.captionText.fromText(
                flipAttribution.sectionLinks
            )
            val captionStyle = CommentaryTextStyles.Caption.regular
            TextWithMentions(
                mentionsString = mentionEditor,
                style = captionStyle,
                color = authorColor,
                maxLines = 5,
                // Line height is 1.45 times the font size of the style
                lineHeight = captionStyle.fontSize * 1.45f,
                onMentionSelected = onMentionSelected,
                chipBackgroundColor = colorResource(
                    id = if (flipAttribution.contextItemIsStatus) R.color.mentionLight else R.color.mentionDark
                ),
                expandable = true,
                expanded = showFullCaption
            )
            // The 12dp gap exists only with a caption. Without one, the avatar row starts at the
            // top padding.
            Spacer(Modifier.height(12.dp))
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top
        ) {
            // A null author name reaches Avatar as an empty string. Tapping the avatar calls the
            // same onClickAuthor as the author part of the label.
            Avatar(
                size = 64.dp,
                name = flipAttribution.authorDisplayName ?: "",
                url = flipAttribution.authorAvatarUrl,
                modifier = Modifier.clickable(onClick = onClickAuthor)
            )
            Spacer(Modifier.width(16.dp))
            // Weight 1 gives this column all the width left after the 64dp avatar, the spacers and
            // the 32dp buttons, which keeps the buttons at the end of the row.
            Column(modifier = Modifier.weight(1f)) {
                // This is null when the author name or magazine title is null or blank, and then
                // no label is drawn.
                val commentLabel = buildAttributionText(
                    flipAttribution,
                    LocalContext.current,
                    colorResource(
                        id = if (flipAttribution.contextItemIsStatus) R.color.statusSecondary else R.color.secondaryDark
                    )
                )
                if (commentLabel != null) {
                    val labelStyle = CommentaryTextStyles.Label.regular.copy(color = authorColor)
                    // The handler is remembered and keyed on the label and both callbacks, so it
                    // is rebuilt only when one of them changes. A tap looks up "link" annotations
                    // at its offset and acts on the first one. Taps on untagged text, such as the
                    // styled middle, find nothing and do nothing.
                    ClickableText(
                        text = commentLabel,
                        style = labelStyle,
                        onClick = remember(commentLabel, onClickAuthor, onClickMagazine) {
                            { offset: Int ->
                                commentLabel.getStringAnnotations(
                                    tag = "link",
                                    start = offset,
                                    end = offset
                                ).firstOrNull()?.let { annotation ->
                                    when (annotation.item) {
                                        "author" -> onClickAuthor()
                                        "magazine" -> onClickMagazine()
                                    }
                                }
                            }
                        }
                    )
                }
                // The date is formatted only when dateCreated is non-null, and the false flag is
                // passed through unchanged to getCommentaryDate.
                val dateText = flipAttribution.dateCreated?.let { dateCreated ->
                    getCommentaryDate(dateCreated, LocalContext.current, false)
                }
                if (dateText != null) {
                    Text(
                        text = dateText,
                        color = colorResource(
                            id = if (flipAttribution.contextItemIsStatus) {
                                // For a status context, the context item uses dateText and other
                                // items use statusSecondary. A non-status context always uses
                                // secondaryDark.
                                if (flipAttribution.isContextItem) R.color.dateText else R.color.statusSecondary
                            } else {
                                R.color.secondaryDark
                            }
                        ),
                        style = CommentaryTextStyles.Caption.regular
                    )
                }
            }
            Spacer(Modifier.width(6.dp))
            // The reply button appears only on request and gets the current selection state
            // together with both toggle callbacks.
            if (showReplyButton) {
                ReplyButton(
                    Modifier.size(32.dp),
                    isReplySelected,
                    authorColor,
                    onReplySelect,
                    onReplyUnselect
                )
            }
            MoreActionsOverflowButton(
                Modifier.size(32.dp),
                authorColor,
                null,
                overflowOptions
            )
        }
    }
}
/**
 * Formats the attribution string resource with the author name and magazine title, then adds two
 * tap annotations and a colour span. It returns null, and no label is drawn, when either value is
 * null or blank.
 */
private fun buildAttributionText(
    flipAttribution: FlipAttribution, context: Context,
    captionColor: Color
): AnnotatedString? {
    return if (flipAttribution.authorDisplayName.isNullOrBlank() ||
        flipAttribution.targetMagazineTitle.isNullOrBlank()
    ) {
        null
    } else {
        val commentText = context.getString(
            R.string.commentary_attribution,
            flipAttribution.authorDisplayName, flipAttribution.targetMagazineTitle
        )

        AnnotatedString.Builder().apply {
            append(commentText)
            // The author name leads the text, the magazine title closes it
            addStringAnnotation(
                tag = "link",
                annotation = "author",
                start = 0,
                end = flipAttribution.authorDisplayName.length
            )
            // lastIndexOf keeps an earlier copy of the title, for example inside the author name,
            // from moving the span. If the text were "Ann flipped into Tech", startTarget would be
            // 17, the author tag would cover 0 to 3, and the magazine tag would cover 17 to 21.
            val startTarget =
                commentText.lastIndexOf(flipAttribution.targetMagazineTitle)
            // The caption colour covers the text from the end of the author's first occurrence up
            // to the magazine title, 3 to 17 in the example above. The author and title keep the
            // label colour.
            addStyle(
                SpanStyle(color = captionColor),
                commentText.indexOf(
                    flipAttribution.authorDisplayName,
                    0
                ) + flipAttribution.authorDisplayName.length, startTarget
            )
            // The magazine annotation runs to the end of the text, so any characters after the
            // title are also tappable as the magazine.
            addStringAnnotation(
                tag = "link", annotation = "magazine",
                start = startTarget, end = commentText.length
            )

        }.toAnnotatedString()
    }
}
