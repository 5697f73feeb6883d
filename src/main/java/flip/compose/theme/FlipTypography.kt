/*
 * Fixed text styles grouped by role. Each sets font size and line height in sp, and the titles and
 * the label are bold.
 */
package flip.compose.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Text styles of the flip screens, by role and size.
 */
object FlipTypography {
    object Title {
        val large = TextStyle(fontSize = 18.sp, lineHeight = 24.sp, fontWeight = FontWeight.Bold)
        val medium = TextStyle(fontSize = 14.sp, lineHeight = 20.sp, fontWeight = FontWeight.Bold)
    }

    object Body {
        val regular = TextStyle(fontSize = 14.sp, lineHeight = 20.sp)
        val small = TextStyle(fontSize = 12.sp, lineHeight = 16.sp)
    }

    object Label {
        /**
         * The label adds 1.sp letter spacing, the only style here that sets it.
         */
        val small = TextStyle(fontSize = 11.sp, lineHeight = 16.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
    }
}
