/*
 * Wraps the material IconButton so that the icon's tint follows the enabled flag.
 */
package flip.compose.buttons

import androidx.compose.material.ContentAlpha
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * An icon button whose icon is dimmed while it is disabled.
 */
@Composable
fun FlipIconButton(
    imageVector: ImageVector,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    tint: Color = LocalContentColor.current,
    contentDescription: String? = null,
) {
    IconButton(onClick = onClick, modifier = modifier, enabled = enabled) {
        // When disabled, the tint keeps its colour but its alpha is replaced by
        // ContentAlpha.disabled. IconButton itself blocks clicks through enabled.
        Icon(
            imageVector,
            contentDescription = contentDescription,
            tint = if (enabled) tint else tint.copy(alpha = ContentAlpha.disabled)
        )
    }
}
