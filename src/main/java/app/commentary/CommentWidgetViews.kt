/*
 * Compose pieces for a comment view: a full-width counts banner, an overflow button that opens a
 * dropdown of actions, and a reply toggle. MoreActionsOverflowButton keeps its own expanded flag.
 * It takes each option's label from getActionLabelRes, and choosing an option runs that option's
 * callback with the given commentary, then closes the menu. ReplyButton holds no state: the caller
 * supplies isReplying and changes it through the two callbacks.
 */
package app.commentary

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.resources.R
import app.theme.AppTheme
import app.widgets.ActionIconButton

import com.flipboard.data.models.Commentary

@Composable
fun ItemCountsText(
    countDisplay: String
) {
    // Background is applied before the padding added in CountText, so the colour fills the padded
    // area as well.
    val backgroundModifier = Modifier
        .fillMaxWidth()
        .background(colorResource(R.color.comment_counts_background))

    CountText(
        countDisplay = countDisplay,
        modifier = backgroundModifier
            .padding(start = 16.dp, top = 24.dp, end = 16.dp, bottom = 8.dp)
    )
}

@Composable
private fun CountText(countDisplay: String, modifier: Modifier) {
    Text(
        text = countDisplay,
        modifier = modifier,
        color = colorResource(R.color.comment_counts_text),
        style = AppTheme.TextStyles.countsText
    )
}

@Composable
fun MoreActionsOverflowButton(
    modifier: Modifier,
    tint: Color,
    commentary: Commentary?,
    overflowOptions: List<OverflowMenuOption>
) {
    // remember keeps the flag across recompositions; it resets to false when the button leaves
    // composition.
    var isMenuExpanded by remember { mutableStateOf(false) }
    Box(modifier = modifier) {
        ActionIconButton(
            iconRes = R.drawable.ic_more_actions,
            onClick = { isMenuExpanded = true },
            tint = tint
        )
        DropdownMenu(
            expanded = isMenuExpanded,
            onDismissRequest = { isMenuExpanded = false }
        ) {
            overflowOptions.forEach { option ->
                DropdownMenuItem(onClick = {
                    option.onAction(commentary)
                    isMenuExpanded = false
                }) {
                    Text(
                        text = stringResource(getActionLabelRes(option.optionType)),
                        style = AppTheme.TextStyles.menuItemText
                    )
                }
            }
        }
    }
}

/**
 * The when has no else branch, so adding an OverflowOptionType without a label here fails to
 * compile.
 */
fun getActionLabelRes(type: OverflowOptionType): Int {
    return when (type) {
        OverflowOptionType.COPY -> R.string.action_copy
        OverflowOptionType.BLOCK -> R.string.action_block
        OverflowOptionType.REPORT -> R.string.action_report
        OverflowOptionType.MUTE -> R.string.action_mute
        OverflowOptionType.REMOVE -> R.string.action_remove
    }
}

@Composable
fun ReplyButton(
    modifier: Modifier,
    isReplying: Boolean,
    tint: Color,
    onSelect: () -> Unit,
    onUnselect: () -> Unit
) {
    val replyIcon = if (isReplying) R.drawable.ic_reply_selected else R.drawable.ic_reply

    ActionIconButton(
        iconRes = replyIcon,
        onClick = { if (isReplying) onUnselect() else onSelect() },
        modifier = modifier,
        tint = tint
    )
}
