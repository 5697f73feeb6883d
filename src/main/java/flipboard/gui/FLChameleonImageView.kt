package flipboard.gui

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An icon that takes on a colour: whatever image it shows is tinted with [setDefaultColor]'s colour.
 */
class FLChameleonImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    fun setDefaultColor(color: Int) {
        imageTintList = ColorStateList.valueOf(color)
    }
}
