/*
 * Draws a thick top border broken by a gap, with a thinner triangular tail hanging down into that
 * gap. The inverted property switches the color between an inverted color and the theme's primary
 * text color. One paint and one path are reused on every draw, and only the stroke width changes
 * between the border pass and the tail pass.
 */
package flipboard.gui.decorations

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import app.ext.getColorCompat
import app.ext.getThemeAttrData
import res.ColorRes
import res.ThemeAttr

/**
 * Decorative view drawing a top border with a speech-bubble style tail.
 */
class CommentBoxDecorationView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var inverted: Boolean = false
        set(newValue) {
            field = newValue
            paint.color = when {
                newValue -> context.getColorCompat(ColorRes.INVERTED)
                else -> context.getThemeAttrData(ThemeAttr.PRIMARY_TEXT)
            }
            this.invalidate()
        }

    // Stroke widths for the straight top lines and for the tail path.
    private val lineStrokeWidth = 5.0f
    private val pathStrokeWidth = 2.0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()

    /**
     * The stroke style is set once here, and onDraw only switches the width between the lines and
     * the tail.
     */
    init {
        paint.color = context.getThemeAttrData(ThemeAttr.PRIMARY_TEXT)
        paint.strokeJoin = Paint.Join.MITER
        paint.style = Paint.Style.STROKE
    }

    override fun onDraw(canvas: Canvas) {
        val paddingTop = paddingTop.toFloat()
        val contentBottom = (height - paddingBottom).toFloat()
        val paddingLeft = paddingLeft.toFloat()
        val contentRight = (width - paddingRight).toFloat()
        val width = width.toFloat()
        val height = height.toFloat()
        // The gap starts at one eighth of the full width and is as wide as the view is tall,
        // without regard to padding. For example, width 400 and height 40 give x1 50 and x2 90.
        val x1 = width * 0.125f
        val x2 = x1 + height
        paint.strokeWidth = lineStrokeWidth
        canvas.drawLine(paddingLeft, paddingTop, x1, paddingTop, paint)
        canvas.drawLine(x2, paddingTop, contentRight, paddingTop, paint)
        paint.strokeWidth = pathStrokeWidth
        // The path is cleared on each draw so that segments do not build up across frames.
        path.reset()
        // The tail runs down from the left end of the gap, then diagonally back up to the right
        // end of the gap.
        path.moveTo(x1, paddingTop)
        path.lineTo(x1, contentBottom)
        path.moveTo(x1, contentBottom)
        path.lineTo(x2, paddingTop)
        canvas.drawPath(path, paint)
    }
}
