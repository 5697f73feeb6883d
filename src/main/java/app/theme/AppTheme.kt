package app.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** Text styles shared by the app's Compose screens. */
object AppTheme {
    object TextStyles {
        /** The "N comments" / "N likes" line above a list. */
        val countsText = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Bold)

        /** An entry of a dropdown menu. */
        val menuItemText = TextStyle(fontSize = 16.sp)
    }
}
