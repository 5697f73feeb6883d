/*
 * Wraps a drawable resource icon in a Material IconButton, which supplies the touch target and
 * ripple; the icon is drawn in the given tint.
 */
package app.widgets

import androidx.annotation.DrawableRes
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource

/** A tappable icon (drawable resource) drawn in [tint]. */
@Composable
fun ActionIconButton(
    @DrawableRes iconRes: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    tint: Color,
) {
    IconButton(onClick = onClick, modifier = modifier) {
        // With a null content description, accessibility services get no label for this button.
        Icon(painter = painterResource(iconRes), contentDescription = null, tint = tint)
    }
}
