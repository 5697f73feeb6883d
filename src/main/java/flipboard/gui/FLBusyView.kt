package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * The spinning progress indicator shown while content loads.
 */
class FLBusyView(context: Context, attrs: AttributeSet? = null) : ProgressBar(context, attrs)
