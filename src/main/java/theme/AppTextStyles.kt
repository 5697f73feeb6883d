package theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** The app's Compose type scale: section headers, row titles and captions. */
object AppTextStyles {
    object Header {
        val textStyle = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Bold)
    }

    object Title {
        val small = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }

    object Caption {
        val regular = TextStyle(fontSize = 12.sp)
    }
}
