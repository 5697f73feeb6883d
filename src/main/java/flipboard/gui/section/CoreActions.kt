/*
 * Draws a card's action bar in Compose. CoreActions lays out one CoreAction per ActionType and
 * reads each button's state from CoreActionStates by that type. Each CoreAction picks its icon and
 * tint from its state and the dark flag, and passes its own type to the shared onClick. The
 * backgroundAlwaysDark flag both paints the dark fill and switches icons and counts to their dark
 * colors.
 */
package flipboard.gui.section

import actions.CoreActionColors
import actions.CoreActionSizes
import actions.CoreActionSpacing
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The like, comment, flip and share buttons of a card, each with its count. A tap reports the
 * action, a long press reports it with isLongPress set; disabled buttons do neither.
 */
@Composable
fun CoreActions(
    states: CoreActionStates,
    centerAllActions: Boolean,
    colors: CoreActionColors,
    backgroundAlwaysDark: Boolean,
    sizes: CoreActionSizes,
    spacing: CoreActionSpacing,
    onClick: ((ActionType, isLongPress: Boolean) -> Unit)?,
) {
    // The background goes on before the padding, so the dark fill also covers the padded edges.
    var modifier = Modifier.fillMaxWidth().height(sizes.height)
    if (backgroundAlwaysDark) modifier = modifier.background(colors.darkBackground)
    Row(
        modifier = modifier.padding(horizontal = spacing.horizontalPadding),
        horizontalArrangement = if (centerAllActions) {
            // When centered, the buttons sit together in the middle with fixed gaps; otherwise the
            // first and last touch the padded edges and the rest spread evenly between them.
            Arrangement.spacedBy(spacing.betweenActions, Alignment.CenterHorizontally)
        } else {
            Arrangement.SpaceBetween
        },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Enum order (LIKE, COMMENT, FLIP, SHARE) fixes the left-to-right order of the buttons.
        for (type in ActionType.values()) {
            CoreAction(type, states[type], colors, backgroundAlwaysDark, sizes, spacing, onClick)
        }
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun CoreAction(
    type: ActionType,
    state: CoreActionState,
    colors: CoreActionColors,
    dark: Boolean,
    sizes: CoreActionSizes,
    spacing: CoreActionSpacing,
    onClick: ((ActionType, isLongPress: Boolean) -> Unit)?,
) {
    val icon: ImageVector = when (type) {
        ActionType.LIKE -> if (state.isActive) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder
        ActionType.COMMENT -> Icons.Outlined.ChatBubbleOutline
        ActionType.FLIP -> Icons.Filled.Add
        ActionType.SHARE -> Icons.Filled.Share
    }
    // An active state wins over the dark flag, so a liked button on a dark bar keeps activeIcon.
    val tint = when {
        state.isActive -> colors.activeIcon
        dark -> colors.darkIcon
        else -> colors.icon
    }
    // With a null onClick every button is disabled, so the bar shows but does nothing.
    Row(
        modifier = Modifier.combinedClickable(
            enabled = state.isEnabled && onClick != null,
            onClick = { onClick?.invoke(type, false) },
            onLongClick = { onClick?.invoke(type, true) },
        ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The content description is the lowercased enum name, for example "like".
        Icon(icon, contentDescription = type.name.lowercase(), tint = tint, modifier = Modifier.size(sizes.icon))
        // A count of zero shows the icon alone, with no spacer, so the button gets narrower.
        if (state.count > 0) {
            Spacer(Modifier.width(spacing.betweenIconAndCount))
            Text(state.count.toString(), color = if (dark) colors.darkText else colors.text, fontSize = sizes.text)
        }
    }
}
