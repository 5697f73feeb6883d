/*
 * Builds the compose screen where a caption is written and content attached before a flip is sent.
 * It has a top bar with close and submit buttons, a scrolling list, and a bottom "@" button. The
 * list holds the avatar and the mention-aware text field, the mention suggestions, and then either
 * the attached content's row or the attach options. The attached content arrives as one
 * ActionType, and its subtype picks both the field's hint and the row shown. Each content row is
 * an ItemRow around a RowScope helper ending in a clear button. The only state held here is the
 * typed text, which gates the submit button.
 */
package flip.compose.ui

import androidx.appcompat.widget.AppCompatEditText
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddAPhoto
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.outlined.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.graphics.drawable.toBitmap
import app.action.ActionType
import app.feed.items.Mention
import app.feed.items.MentionEditor
import app.mentions.MentionItem
import app.mentions.TextFieldWithMentions
import coil.ImageLoader
import flip.compose.R
import flip.compose.buttons.FlipIconButton
import flip.compose.images.Avatar
import flip.compose.images.NetworkImage
import flip.compose.theme.FlipTypography

/**
 * One option or content row of the content screen, full width with the screen's padding.
 */
@Composable
internal fun ItemRow(content: @Composable RowScope.() -> Unit) {
    // Fills the width so that a weighted child inside takes the space left after fixed-size ones
    // such as the clear button.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        content = content
    )
}

@Composable
private fun RowScope.OptionRow(icon: ImageVector, title: String, subtitle: String, onClick: () -> Unit) {
    // weight(1f) lets the option take the row's remaining width, leaving room for a trailing clear
    // button as in the link row. The whole area, icon and texts, reacts to clicks.
    Row(
        modifier = Modifier
            .weight(1f)
            .clickable { onClick() },
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, contentDescription = null, tint = colorResource(R.color.text_primary))
        Spacer(Modifier.width(16.dp))
        Column {
            Text(title, color = colorResource(R.color.text_primary), style = FlipTypography.Title.medium)
            Text(subtitle, color = colorResource(R.color.text_secondary), style = FlipTypography.Body.small)
        }
    }
}

/** An option that attaches a photo. */
@Composable
internal fun RowScope.actionRowContent(title: String, subtitle: String, icon: ImageVector, onClick: () -> Unit) =
    OptionRow(icon, title, subtitle, onClick)

/** An option that attaches a link. */
@Composable
internal fun RowScope.linkRowContent(title: String, subtitle: String, onClick: () -> Unit) =
    OptionRow(Icons.Filled.Link, title, subtitle, onClick)

/** The clear button beside attached content. */
@Composable
private fun ClearButton(onClick: () -> Unit) {
    IconButton(onClick = onClick) {
        Icon(Icons.Filled.Close, contentDescription = null, tint = colorResource(R.color.text_secondary))
    }
}

@Composable
private fun RowScope.ContentTexts(lines: List<String?>) {
    // Weighted so the texts share the row with a thumbnail and the clear button.
    Column(modifier = Modifier.weight(1f).padding(horizontal = 12.dp)) {
        // Null and empty lines are dropped before styling. The first line that remains gets the
        // primary colour and title style, and the others the secondary colour and small style,
        // each cut to two lines. For example, a submit action with a null title, hint "x", value
        // "a" and label "b" shows "x" as the title and "a · b" below it.
        lines.filterNot { it.isNullOrEmpty() }.forEachIndexed { index, line ->
            Text(
                line!!,
                color = colorResource(if (index == 0) R.color.text_primary else R.color.text_secondary),
                style = if (index == 0) FlipTypography.Title.medium else FlipTypography.Body.small,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

/** A link preview: title, description, author and publisher. */
@Composable
internal fun RowScope.submitRow(action: ActionType.SubmitAction, onAction: () -> Unit) {
    // value and label are joined with a middle dot. With both null the join is an empty string,
    // which ContentTexts drops.
    ContentTexts(listOf(action.title, action.hint, listOfNotNull(action.value, action.label).joinToString(" · ")))
    ClearButton(onAction)
}

/** A flip being flipped again: its caption, who flipped it and the author. */
@Composable
internal fun RowScope.toggleRow(action: ActionType.ToggleAction, onAction: () -> Unit) {
    ContentTexts(listOf(action.onLabel, action.offLabel, action.defaultValue))
    ClearButton(onAction)
}

/** The attached photo. */
@Composable
internal fun RowScope.imageRow(action: ActionType.ImageAction, onClick: () -> Unit) {
    // The drawable is turned into a bitmap once per action instead of on every recomposition.
    val bitmap = remember(action) { action.drawable.toBitmap().asImageBitmap() }
    // Capped at 240dp high and scaled to fit, so a tall photo shows whole but small.
    Image(
        bitmap,
        contentDescription = null,
        modifier = Modifier
            .weight(1f)
            .heightIn(max = 240.dp)
            .clip(RoundedCornerShape(8.dp)),
        contentScale = ContentScale.Fit
    )
    ClearButton(onClick)
}

/** An article: thumbnail, title, who flipped it and its attribution. */
@Composable
internal fun RowScope.ChoiceActionRow(action: ActionType.ChoiceAction, onClick: () -> Unit) {
    // The thumbnail shows only when choiceD is non-empty. Otherwise the texts start at the row's
    // edge.
    if (!action.choiceD.isNullOrEmpty()) {
        NetworkImage(
            action.choiceD,
            action.choiceA,
            Modifier
                .size(56.dp)
                .clip(RoundedCornerShape(8.dp)),
            contentScale = ContentScale.Crop
        )
    }
    ContentTexts(listOf(action.choiceA, action.choiceB, action.choiceC))
    ClearButton(onClick)
}

/** Fades the bottom of whatever it is drawn over, over its last [height] / 8 pixels. */
internal fun overlayBrush(height: Float): Brush =
    Brush.verticalGradient(0f to Color.Black, 0.875f to Color.Black, 1f to Color.Transparent, startY = 0f, endY = height)

/**
 * The content step: the caption with @mentions beside the user's avatar, the suggestions for a
 * mention being typed, then the attached content ([status]) or, with nothing attached, the
 * options to attach a photo from the gallery or the camera or a link. On the caption step
 * ([isCaptionStep]) only the caption shows and the check button keeps it.
 */
@Composable
internal fun ZentaFenContentScreen(
    status: ActionType,
    isCaptionStep: Boolean,
    isImageUploadEnabled: Boolean,
    isCameraAvailable: Boolean,
    userName: String,
    userAvatarUrl: String?,
    mentions: List<Mention>,
    imageLoader: ImageLoader,
    isRoomy: Boolean,
    isLoading: Boolean,
    editorProvider: () -> MentionEditor,
    onEditText: (AppCompatEditText) -> Unit,
    onMentionUpdated: (Boolean) -> Unit,
    onTextChanged: (String) -> Unit,
    onMentionSelected: (Mention) -> Unit,
    onAtClicked: () -> Unit,
    onGalleryClicked: () -> Unit,
    onCameraClicked: () -> Unit,
    onAddFromLinkClicked: () -> Unit,
    onBackClicked: () -> Unit,
    onClearStatus: () -> Unit,
    onSubmitClicked: () -> Unit,
) {
    // The hint depends only on the status subtype. An ImageAction, for example, gets
    // content_hint_image, and any subtype not listed falls to content_hint_default.
    val hint = when (status) {
        is ActionType.MessageAction -> R.string.content_hint_message
        is ActionType.SubmitAction, is ActionType.OpenDomain, is ActionType.Accept -> R.string.content_hint_submit
        is ActionType.ImageAction, is ActionType.Ignore, is ActionType.Cancel -> R.string.content_hint_image
        else -> R.string.content_hint_default
    }
    // A flip needs a caption or content; the caption step keeps even an empty caption.
    var typed by remember { mutableStateOf(editorProvider().text) }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colorResource(R.color.screen_background))
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            FlipIconButton(Icons.Outlined.Close, onClick = onBackClicked, tint = colorResource(R.color.text_primary))
            Spacer(Modifier.weight(1f))
            // Shows a check on the caption step and a send icon otherwise. It is never enabled
            // while loading. Otherwise it is enabled on the caption step, with non-blank typed
            // text, or when status is not Dismiss. So outside the caption step, Dismiss with a
            // blank caption is the case that stays disabled.
            FlipIconButton(
                if (isCaptionStep) Icons.Filled.Check else Icons.Filled.Send,
                onClick = onSubmitClicked,
                enabled = !isLoading && (isCaptionStep || typed.isNotBlank() || status != ActionType.Dismiss),
                tint = colorResource(R.color.text_primary)
            )
        }
        // Takes all the height between the top bar and the bottom @ row. The progress indicator is
        // laid over the list inside this box.
        Box(modifier = Modifier.weight(1f)) {
            // A graphicsLayer alpha below 1 makes the list draw through its own offscreen layer.
            // Any blending done in the following drawWithCache step then acts on the list's pixels
            // alone, not on the screen behind.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer(alpha = 0.99f)
                    .drawWithCache(DrawWithCacheLambda)
            ) {
                // The header item holds the avatar and the caption field. As the first item, it
                // scrolls away with the list.
                item(key = "header") {
                    Spacer(Modifier.height(8.dp))
                    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                        Avatar(40.dp, userName, userAvatarUrl)
                        Spacer(Modifier.width(8.dp))
                        // With isRoomy the field is at least 160dp high. onValueChange stores the
                        // text in typed before forwarding it, which keeps the submit button's
                        // enabled state in step with the field.
                        TextFieldWithMentions(
                            modifier = Modifier
                                .weight(1f)
                                .then(if (isRoomy) Modifier.heightIn(min = 160.dp) else Modifier),
                            imageLoader = imageLoader,
                            hint = stringResource(hint),
                            maxLines = 20,
                            removeBackground = true,
                            getCurrentMentionString = editorProvider,
                            onValueChange = { typed = it; onTextChanged(it) },
                            onMentionUpdated = onMentionUpdated,
                            onTextLayout = onEditText
                        )
                        Spacer(Modifier.width(8.dp))
                    }
                }
                // Suggestions are keyed by username. LazyColumn needs every key to be unique, so
                // two suggestions with one username, or a username equal to another item key such
                // as "header", would throw.
                items(mentions, key = { it.username }) { mention ->
                    MentionItem(Modifier, mention, onMentionSelected)
                }
                // On the caption step nothing follows the suggestions, neither the attached
                // content nor the attach options.
                if (!isCaptionStep) {
                    // Each attached-content subtype gets one row ending in a clear button wired to
                    // onClearStatus. Any other status shows the attach options.
                    when (status) {
                        is ActionType.ImageAction -> item(key = "image") { ItemRow { imageRow(status, onClearStatus) } }
                        is ActionType.SubmitAction -> item(key = "submit") { ItemRow { submitRow(status, onClearStatus) } }
                        is ActionType.ToggleAction -> item(key = "toggle") { ItemRow { toggleRow(status, onClearStatus) } }
                        is ActionType.ChoiceAction -> item(key = "choice") { ItemRow { ChoiceActionRow(status, onClearStatus) } }
                        is ActionType.OpenDomain -> item(key = "link") {
                            // For a link, the row repeats the link option with the URL's domain in
                            // its subtitle, and the clear button drops the link.
                            ItemRow {
                                linkRowContent(
                                    stringResource(R.string.share_row_title),
                                    stringResource(R.string.link_row_subtitle, status.urlDomain),
                                    onAddFromLinkClicked
                                )
                                ClearButton(onClearStatus)
                            }
                        }
                        else -> {
                            // The photo options need image upload enabled, and the camera option
                            // also needs a camera. Upload on without a camera gives the gallery
                            // and link rows; upload off gives only the link row.
                            if (isImageUploadEnabled) {
                                item(key = "gallery") {
                                    ItemRow {
                                        actionRowContent(
                                            stringResource(R.string.action_row_title),
                                            stringResource(R.string.action_row_subtitle),
                                            Icons.Filled.PhotoLibrary,
                                            onGalleryClicked
                                        )
                                    }
                                }
                                if (isCameraAvailable) {
                                    item(key = "camera") {
                                        ItemRow {
                                            actionRowContent(
                                                stringResource(R.string.secondary_action_title),
                                                stringResource(R.string.secondary_action_subtitle),
                                                Icons.Filled.AddAPhoto,
                                                onCameraClicked
                                            )
                                        }
                                    }
                                }
                            }
                            // The add-link row shows whenever nothing is attached, whatever the
                            // upload settings.
                            item(key = "add_link") {
                                ItemRow {
                                    linkRowContent(
                                        stringResource(R.string.share_row_title),
                                        stringResource(R.string.share_row_subtitle),
                                        onAddFromLinkClicked
                                    )
                                }
                            }
                        }
                    }
                }
            }
            // Shown over the list while loading, and the submit button is disabled meanwhile.
            if (isLoading) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            }
        }
        // Sits below the weighted box, so it stays in view while the list scrolls.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start
        ) {
            // The @ button only reports the click through onAtClicked. Starting a mention is left
            // to the caller.
            Text(
                "@",
                modifier = Modifier
                    .clickable { onAtClicked() }
                    .padding(8.dp),
                color = colorResource(R.color.text_primary),
                style = FlipTypography.Title.large
            )
        }
    }
}
