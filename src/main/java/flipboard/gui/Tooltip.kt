package flipboard.gui

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

/**
 * A bubble of text [textRes] shown next to [anchorView] in a popup: below it when [belowAnchor],
 * else above it, on the [orientation] axis. [icon] goes before the text. With [dismissOnClick] a
 * tap on the bubble closes it. [onDismiss] runs whenever it closes.
 */
class Tooltip(
    private val context: Context,
    private val anchorView: View,
    private val orientation: TooltipLayout.Orientation,
    private val belowAnchor: Boolean,
    backgroundColor: Int,
    textRes: Int,
    icon: Drawable?,
    dismissOnClick: Boolean,
    onDismiss: () -> Any?,
) {
    private val layout = TooltipLayout(context).apply {
        setBackgroundColor(backgroundColor)
        val padding = (12 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        addView(TextView(context).apply {
            setText(textRes)
            setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
        })
    }
    private val popup = PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
        setBackgroundDrawable(ColorDrawable(backgroundColor))
        setOnDismissListener { onDismiss() }
    }

    init {
        if (dismissOnClick) layout.setOnClickListener { popup.dismiss() }
    }

    fun setOutsideTouchable(outsideTouchable: Boolean) {
        popup.isOutsideTouchable = outsideTouchable
        popup.isFocusable = outsideTouchable
    }

    /** When set, any touch on the bubble closes it. */
    fun setDismissOnTouch(dismissOnTouch: Boolean) {
        popup.setTouchInterceptor(if (dismissOnTouch) View.OnTouchListener { _, _ -> popup.dismiss(); true } else null)
    }

    fun show() {
        if (anchorView.windowToken == null) return
        layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        if (orientation == TooltipLayout.Orientation.VERTICAL) {
            val yOff = if (belowAnchor) 0 else -(anchorView.height + layout.measuredHeight)
            popup.showAsDropDown(anchorView, (anchorView.width - layout.measuredWidth) / 2, yOff, Gravity.START)
        } else {
            val xOff = if (belowAnchor) anchorView.width else -layout.measuredWidth
            popup.showAsDropDown(anchorView, xOff, -(anchorView.height + layout.measuredHeight) / 2, Gravity.START)
        }
    }

    fun dismiss() = popup.dismiss()
}
