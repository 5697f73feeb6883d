/*
 * Supplies the default colours, sizes and spacing of a card's action bar as three plain value
 * holders, each built afresh by a composable function of CoreActionDefaults. Only the normal icon
 * and text colours read MaterialTheme, so they follow the surface colour. The dark variants are
 * fixed white on translucent black.
 */
package actions

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Colours of the action bar: on the theme's background, and on an always-dark one. */
class CoreActionColors(
    val icon: Color,
    val activeIcon: Color,
    val text: Color,
    val darkIcon: Color,
    val darkText: Color,
    val darkBackground: Color,
)

class CoreActionSizes(val icon: Dp, val text: TextUnit, val height: Dp)

class CoreActionSpacing(val betweenIconAndCount: Dp, val horizontalPadding: Dp, val betweenActions: Dp)

/** The standard look of a card's action bar. */
object CoreActionDefaults {
    /**
     * Icon and text use the theme's onSurface colour at 70% opacity. The active icon is a fixed
     * colour that ignores the theme.
     */
    @Composable
    fun colors(): CoreActionColors = CoreActionColors(
        icon = MaterialTheme.colors.onSurface.copy(alpha = 0.7f),
        activeIcon = Color(0xFFF52828),
        text = MaterialTheme.colors.onSurface.copy(alpha = 0.7f),
        darkIcon = Color.White,
        darkText = Color.White.copy(alpha = 0.8f),
        darkBackground = Color.Black.copy(alpha = 0.6f),
    )

    @Composable
    fun sizes(): CoreActionSizes = CoreActionSizes(icon = 22.dp, text = 13.sp, height = 44.dp)

    @Composable
    fun spacing(): CoreActionSpacing = CoreActionSpacing(betweenIconAndCount = 4.dp, horizontalPadding = 12.dp, betweenActions = 20.dp)
}
