/*
 * Composable pieces of the comment sheet: a header strip, the thread rows, the reply banner, the
 * input bar with mention suggestions, and the dialog texts. CommentThreadItems adds a count line
 * and one CommentRow per comment to a lazy list. It wraps each row's callbacks so they carry that
 * comment, either as the reply target or with its links for a tapped mention. CommentInput reads
 * the mentions flow of MentionsViewModel and sends text edits and mention changes to the two view
 * models. The post button is enabled only while CommentaryViewModel reports text and no submit in
 * progress.
 */
package app.commentary

import androidx.appcompat.widget.AppCompatEditText
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.feed.items.Mention
import app.feed.items.MentionEditor.Companion.fromText
import app.mentions.MentionItem
import app.mentions.TextFieldWithMentions
import app.mentions.TextWithMentions
import app.theme.CommentaryTextStyles
import app.widgets.ActionIconButton
import coil.Coil
import com.flipboard.commentary.CommentaryViewModel
import com.flipboard.data.models.Commentary
import com.flipboard.data.models.ValidSectionLink
import com.flipboard.mentions.MentionsViewModel
import flip.compose.images.Avatar
import timeutil.getCommentaryDate

/** A thin coloured strip across the top of a header. */
@Composable
internal fun ColorBar(color: Color) {
    Box(
        Modifier
            .fillMaxWidth()
            .height(4.dp)
            .background(color)
    )
}

/**
 * The comment thread below the headers: a count line, then one row per comment, replies indented
 * under their parents in the order the thread holds them.
 */
internal fun CommentThreadItems(
    scope: LazyListScope,
    thread: CommentaryThread,
    count: Int,
    replyingTo: Commentary?,
    onReply: (CommentActionResult) -> Unit,
    onClearReply: () -> Unit,
    onMention: (Mention, List<ValidSectionLink>?) -> Unit,
    menuItems: (Commentary) -> List<OverflowMenuOption>,
) {
    // The fixed key keeps the count line's identity while comments change. The singular string is
    // chosen only for exactly 1, so 0 and 2 or more take the plural, with the count as the format
    // argument.
    scope.item("commentsCount") {
        ItemCountsText(
            stringResource(
                if (count == 1) R.string.comments_count_singular else R.string.comments_count_plural,
                count
            )
        )
    }
    // Each row is keyed by the comment's id, or by its hash code when the id is null. A row shows
    // as selected when its id equals the reply target's id. Replying passes the comment with its
    // author's name as a Success result.
    scope.items(thread.thread, key = { it.id ?: it.hashCode() }) { commentary ->
        CommentRow(
            commentary,
            replyingTo != null && replyingTo.id == commentary.id,
            { onReply(CommentActionResult.Success(commentary, commentary.authorName)) },
            onClearReply,
            { mention -> onMention(mention, commentary.links) },
            menuItems(commentary)
        )
    }
}

/** One comment: avatar, author and time, the text with its mentions, and the reply and menu buttons. */
@Composable
internal fun CommentRow(
    commentary: Commentary,
    isReplySelected: Boolean,
    onReplySelect: () -> Unit,
    onReplyUnselect: () -> Unit,
    onMentionSelected: (Mention) -> Unit,
    overflowOptions: List<OverflowMenuOption>,
) {
    val tint = colorResource(R.color.primary)
    // Replies start at 56dp instead of 16dp, which lines them up past the parent's 32dp avatar and
    // 8dp gap (16 + 32 + 8).
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(colorResource(R.color.plainBackground))
            .padding(start = if (commentary.isReply) 56.dp else 16.dp, top = 12.dp, end = 8.dp, bottom = 12.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The image url prefers authorImage and falls back to authorPhotoUrl; a missing name is
        // passed as an empty string.
        Avatar(
            size = 32.dp,
            name = commentary.authorName ?: "",
            url = commentary.authorImage?.url ?: commentary.authorPhotoUrl
        )
        Spacer(Modifier.width(8.dp))
        // The weighted column takes the width left after the avatar and the two 32dp buttons, so
        // long text wraps instead of pushing the buttons out.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                commentary.authorName ?: "",
                color = colorResource(R.color.titleDark),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = CommentaryTextStyles.Label.regular
            )
            // A server-given relative time wins; otherwise the absolute date is formatted here.
            // With neither, the time line is left out.
            val dateText = commentary.relativeTime
                ?: commentary.date?.let { getCommentaryDate(it, LocalContext.current, true) }
            if (dateText != null) {
                Text(
                    dateText,
                    color = colorResource(R.color.secondaryDark),
                    style = CommentaryTextStyles.Caption.small
                )
            }
            // A comment without a body shows only its header, with no extra gap.
            commentary.body?.let { body ->
                Spacer(Modifier.height(4.dp))
                // The body is combined with the comment's own links through fromText before
                // display. A tapped mention goes to onMentionSelected, which CommentThreadItems
                // bound to this comment's links.
                TextWithMentions(
                    mentionsString = body.fromText(commentary.links),
                    style = CommentaryTextStyles.Body.regular,
                    color = colorResource(R.color.titleDark),
                    onMentionSelected = onMentionSelected
                )
            }
        }
        // Both buttons share the primary tint. ReplyButton receives the current selection together
        // with both the select and the unselect callbacks.
        ReplyButton(Modifier.size(32.dp), isReplySelected, tint, onReplySelect, onReplyUnselect)
        MoreActionsOverflowButton(Modifier.size(32.dp), tint, commentary, overflowOptions)
    }
}

/** "Replying to ..." above the input while a reply target is set; the close button clears it. */
@Composable
internal fun ReplyBanner(text: String, onClose: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(colorResource(R.color.cardBackground))
            .padding(start = 16.dp, end = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The reply target's text fills the replying_to template on one ellipsised line; the
        // weight keeps the cancel button at the end.
        Text(
            stringResource(R.string.replying_to, text),
            modifier = Modifier.weight(1f),
            color = colorResource(R.color.secondaryDark),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = CommentaryTextStyles.Caption.regular
        )
        TextButton(onClick = onClose) {
            Text(stringResource(R.string.cancel))
        }
    }
}

/**
 * The reply bar: mention suggestions while an "@name" is typed, the text field and the post
 * button. The field is handed to [onEditTextReady] so the sheet can raise the keyboard for a reply.
 */
@Composable
internal fun CommentInput(
    replyState: SubmitResult,
    mentionSuggestions: List<Mention>,
    viewModel: CommentaryViewModel,
    mentionsViewModel: MentionsViewModel,
    onSend: () -> Unit,
    onEditTextReady: (AppCompatEditText) -> Unit,
) {
    val context = LocalContext.current
    // The field re-reads the editor only when handed a new source: a new one each time the mentions
    // in the text change, so a chosen mention shows in the field.
    val mentions = mentionsViewModel.currentMentions.collectAsState(emptyList()).value
    // The remembered lambda reads commentText() each time it is called, not when it is created.
    val editor = remember(mentions) { { mentionsViewModel.commentText() } }
    Column(Modifier.fillMaxWidth()) {
        // Each suggestion becomes a full-width row above the field; choosing one adds it through
        // MentionsViewModel.
        mentionSuggestions.forEach { mention ->
            MentionItem(
                Modifier.fillMaxWidth(),
                mention,
                { mentionsViewModel.addMention(it) }
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, end = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Every edit goes to CommentaryViewModel, while removed mentions go to
            // MentionsViewModel. onTextLayout hands the underlying EditText out to the sheet.
            TextFieldWithMentions(
                modifier = Modifier.weight(1f).padding(vertical = 12.dp),
                imageLoader = Coil.imageLoader(context),
                // After a post the view model holds a fresh, empty editor; the field takes it over.
                forceUpdate = replyState == SubmitResult.Pending,
                hint = stringResource(R.string.add_comment_hint),
                maxLines = 5,
                mentions = mentions,
                getCurrentMentionString = editor,
                onValueChange = { viewModel.onCommentTextChanged(it) },
                onMentionUpdated = { removed -> mentionsViewModel.onMentionUpdated(removed) },
                onTextLayout = onEditTextReady
            )
            // The button is disabled while a submit is in progress or the field has no text.
            TextButton(
                onClick = onSend,
                enabled = !viewModel.isSubmitting && viewModel.hasText
            ) {
                Text(stringResource(R.string.post_comment))
            }
        }
    }
}

/** Titles and messages of the sheet's confirmation dialogs. */
internal object CommentaryDialogTexts {
    /**
     * Each text is a composable lambda, so a dialog can place it in its title or text slot and
     * resolve the string in its own composition.
     */
    val reportTitle: @Composable () -> Unit = { Text(stringResource(R.string.report_comment_title)) }
    val reportText: @Composable () -> Unit = { Text(stringResource(R.string.report_comment_text)) }
    val toxicCommentTitle: @Composable () -> Unit = { Text(stringResource(R.string.toxic_comment_title)) }
    val blockUserTitle: @Composable () -> Unit = { Text(stringResource(R.string.block_user_title)) }
    val blockUserText: @Composable () -> Unit = { Text(stringResource(R.string.block_user_text)) }
    val deleteTitle: @Composable () -> Unit = { Text(stringResource(R.string.delete_comment_title)) }
    val deleteText: @Composable () -> Unit = { Text(stringResource(R.string.delete_comment_text)) }
}
