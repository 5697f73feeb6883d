package flipboard.gui

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

/**
 * A tooltip bubble pointing at [anchorView]: [text] and, when not empty, a tappable [actionText].
 * A VERTICAL (or null) [orientation] puts the bubble below the anchor with the arrow on top; a
 * HORIZONTAL one puts it beside the anchor with the arrow on the left. Tapping the bubble or its
 * action runs [onClick] and closes the tooltip. With [showTouchMask] the tooltip takes focus, so a
 * touch anywhere else only closes it instead of reaching the screen below.
 *
 * [show] prepares the bubble (and whether it animates in); [display] puts it on screen once the
 * anchor is attached.
 */
class AnchoredTooltip(
    private val activity: Activity,
    private val anchorView: View,
    private val orientation: TooltipLayout.Orientation?,
    private val arrowColor: Int,
    text: CharSequence,
    actionText: CharSequence?,
    private val showTouchMask: Boolean,
    private val onClick: () -> Unit
) : PopupWindow(activity) {

    private val density = activity.resources.displayMetrics.density
    private var prepared = false

    init {
        val padding = dp(12)
        val bubbleColor = Color.parseColor("#E6222222")
        val bubble = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            background = GradientDrawable().apply {
                setColor(bubbleColor)
                cornerRadius = dp(8).toFloat()
            }
            addView(TextView(activity).apply {
                this.text = text
                setTextColor(Color.WHITE)
            })
            if (!actionText.isNullOrEmpty()) {
                addView(TextView(activity).apply {
                    this.text = actionText
                    setTextColor(Color.WHITE)
                    paint.isFakeBoldText = true
                    gravity = Gravity.END
                    setPadding(0, dp(8), 0, 0)
                    setOnClickListener { click() }
                })
            }
            setOnClickListener { click() }
        }
        val vertical = orientation != TooltipLayout.Orientation.HORIZONTAL
        val content = LinearLayout(activity).apply {
            this.orientation = if (vertical) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL
            addView(ArrowView(vertical), LinearLayout.LayoutParams(dp(if (vertical) 16 else 8), dp(if (vertical) 8 else 16)).apply {
                gravity = if (vertical) Gravity.START else Gravity.CENTER_VERTICAL
                if (vertical) marginStart = dp(16)
            })
            addView(bubble)
        }
        contentView = TooltipLayout(activity).apply {
            addView(content, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /** Readies the tooltip; [animate] makes it fade in and out. */
    fun show(animate: Boolean) {
        isFocusable = showTouchMask
        animationStyle = if (animate) android.R.style.Animation_Toast else 0
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        prepared = true
    }

    /** Puts the tooltip on screen next to its anchor, if the anchor's screen is still there. */
    fun display() {
        if (!prepared) {
            show(false)
        }
        if (activity.isFinishing || !anchorView.isAttachedToWindow || isShowing) {
            return
        }
        if (orientation == TooltipLayout.Orientation.HORIZONTAL) {
            val yOff = -(anchorView.height + contentView.measuredHeight) / 2
            showAsDropDown(anchorView, anchorView.width, yOff)
        } else {
            showAsDropDown(anchorView)
        }
    }

    private fun click() {
        dismiss()
        onClick()
    }

    private fun dp(value: Int): Int = (value * density).toInt()

    /** The small triangle pointing at the anchor, drawn in [arrowColor]. */
    private inner class ArrowView(private val pointsUp: Boolean) : View(activity) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = arrowColor }
        private val path = Path()

        override fun onDraw(canvas: Canvas) {
            val w = width.toFloat()
            val h = height.toFloat()
            path.reset()
            if (pointsUp) {
                path.moveTo(0f, h)
                path.lineTo(w / 2, 0f)
                path.lineTo(w, h)
            } else {
                path.moveTo(w, 0f)
                path.lineTo(0f, h / 2)
                path.lineTo(w, h)
            }
            path.close()
            canvas.drawPath(path, paint)
        }
    }
}
