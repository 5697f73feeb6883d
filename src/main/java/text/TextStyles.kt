package text

import android.graphics.Typeface
import android.util.TypedValue
import android.widget.TextView
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnitType
import androidx.compose.ui.unit.sp

/**
 * The app's named text styles, for Compose text and (through [applyTextStyle]) for classic views.
 */
object TextStyles {

    sealed class Style(val textStyle: TextStyle)

    object Body : Style(TextStyle(fontSize = 16.sp, lineHeight = 22.sp, fontWeight = FontWeight.Normal))

    object Caption : Style(TextStyle(fontSize = 12.sp, lineHeight = 16.sp, fontWeight = FontWeight.Medium))

    /**
     * Copies the size, colour and weight of [style] onto this view; unspecified parts are left as they are.
     */
    fun TextView.applyTextStyle(style: TextStyle) {
        if (style.fontSize.type == TextUnitType.Sp) setTextSize(TypedValue.COMPLEX_UNIT_SP, style.fontSize.value)
        if (style.color != Color.Unspecified) setTextColor(style.color.toArgb())
        style.fontWeight?.let { weight ->
            setTypeface(typeface, if (weight >= FontWeight.SemiBold) Typeface.BOLD else Typeface.NORMAL)
        }
    }
}
