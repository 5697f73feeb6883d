package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * The text field of the search and board-creator screens.
 */
class FLSearchEditText(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs)
