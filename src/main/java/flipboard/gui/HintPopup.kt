/*
 * Builds a tooltip bubble inside a PopupWindow when the object is constructed, and places it
 * against the anchor when show() is called. The init block sets up the bubble's texts and colours
 * and makes a tap on it close the popup. The setters then change how it may be closed, and
 * showAtAnchor measures the bubble to work out its offset from the anchor. If the anchor is not
 * attached and attachToWindow is false, show() does nothing.
 */
package flipboard.gui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.StringRes
import app.ext.getThemeAttrData
import res.ThemeAttr

/**
 * A small bubble next to a view, with a title and a call to action. In VERTICAL orientation it
 * sits below the anchor (above when [above]); in HORIZONTAL, after it (before it when [above]).
 * With attachToWindow, show() waits until the anchor is on screen.
 */
class HintPopup(
    private val context: Context,
    private val anchor: View,
    private val orientation: TooltipLayout.Orientation,
    private val above: Boolean,
    @StringRes callToActionResId: Int,
    @StringRes titleResId: Int,
    private val attachToWindow: Boolean,
) {
    private val popup: PopupWindow

    init {
        val density = context.resources.displayMetrics.density
        val padding = (12 * density).toInt()
        // The colours are swapped from the screen's: the text takes the theme's background colour
        // and the bubble takes the primary text colour, so the hint stands out from the page
        // behind it.
        val textColor = context.getThemeAttrData(ThemeAttr.BACKGROUND)
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            background = GradientDrawable().apply {
                cornerRadius = 8 * density
                setColor(context.getThemeAttrData(ThemeAttr.PRIMARY_TEXT))
            }
            addView(TextView(context).apply {
                setText(titleResId)
                setTextColor(textColor)
                paint.isFakeBoldText = true
            })
            addView(TextView(context).apply {
                setText(callToActionResId)
                setTextColor(textColor)
            })
        }
        val frame = TooltipLayout(context)
        frame.addView(content)
        popup = PopupWindow(frame, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Transparent, so only the rounded bubble inside the frame is drawn.
        popup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        frame.setOnClickListener { popup.dismiss() }
    }

    /** Whether a tap on the bubble or the back key closes it. */
    fun setDismissible(dismissible: Boolean) {
        popup.isFocusable = dismissible
        popup.contentView.isClickable = dismissible
    }

    /** Whether a touch outside the bubble closes it. */
    fun setOutsideTouchable(outsideTouchable: Boolean) {
        popup.isOutsideTouchable = outsideTouchable
    }

    fun dismiss() = popup.dismiss()

    fun show() {
        when {
            anchor.isAttachedToWindow -> showAtAnchor()
            attachToWindow -> anchor.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    // The listener removes itself on the first attach, so the bubble shows only
                    // once. Posting lets the anchor finish its layout first, so its size is known
                    // when the offsets are worked out.
                    anchor.removeOnAttachStateChangeListener(this)
                    anchor.post { showAtAnchor() }
                }

                override fun onViewDetachedFromWindow(v: View) {
                }
            })
        }
    }

    private fun showAtAnchor() {
        val content = popup.contentView
        // The bubble is measured before it is shown, because the offsets below need its own size.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // showAsDropDown puts the bubble's top at the anchor's bottom. When above, it moves up by
        // both heights: with a 48px anchor and a 60px bubble, y is -108, so the bubble ends at the
        // anchor's top. Sideways, x is the anchor's width, or minus the bubble's width when above,
        // and y is -(48 + 60) / 2 = -54, which centres the bubble on the anchor.
        val (x, y) = when (orientation) {
            TooltipLayout.Orientation.VERTICAL ->
                0 to if (above) -(anchor.height + content.measuredHeight) else 0
            TooltipLayout.Orientation.HORIZONTAL ->
                (if (above) -content.measuredWidth else anchor.width) to -(anchor.height + content.measuredHeight) / 2
        }
        popup.showAsDropDown(anchor, x, y, Gravity.START)
    }
}
