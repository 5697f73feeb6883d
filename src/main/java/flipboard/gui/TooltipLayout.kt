package flipboard.gui

import android.content.Context
import android.widget.FrameLayout

/**
 * The frame of a tooltip bubble; [Orientation] says on which axis it points at its anchor.
 */
class TooltipLayout(context: Context) : FrameLayout(context) {
    enum class Orientation { VERTICAL, HORIZONTAL }
}
