package app.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** Text styles of the comment sheet: comment text, captions and the author label. */
object CommentaryTextStyles {
    object Body {
        val regular = TextStyle(fontSize = 15.sp)
    }

    object Caption {
        val small = TextStyle(fontSize = 12.sp)
        val regular = TextStyle(fontSize = 13.sp)
    }

    object Label {
        val regular = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}
