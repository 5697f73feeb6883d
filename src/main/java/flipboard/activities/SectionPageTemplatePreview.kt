/*
 * Draws a scaled preview of a section page template: a gray background, then each template area as
 * an inset rectangle numbered from 1 in its center. Area positions and sizes are fractions of the
 * view, so the same template draws at any size. onMeasure gives the view the screen's aspect ratio
 * for the chosen orientation, and colors either cycle through red, green and blue shades or stay
 * light gray.
 */
package flipboard.activities

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import app.ext.DimensionUtils
import flipboard.model.SectionPageTemplate
import flipboard.service.FlipboardManager

@SuppressLint("ViewConstructor")
/**
 * A [View] that draws a visual representation of the layout of a SectionPageTemplate.
 * Inflating this view automatically scales the view vertically based on the device's form factor.
 */
internal class SectionPageTemplatePreview
constructor(context: Context, private val template: SectionPageTemplate, private val portrait: Boolean, private val alternateColors: Boolean) : View(context) {

    private var textPaint = Paint().apply {
        textSize = 32 * resources.displayMetrics.density
        typeface = FlipboardManager.instance.defaultTypeface
    }

    init {
        DimensionUtils.configureTextPaint(context, textPaint)
    }

    fun colorForIndex(index: Int): Int {
        // Channel values stay in 128..255. Example: index 4 gives base (1*60)%128 = 60, so 188,
        // and 4%3 = 1 picks green, rgb(0,188,0); index 9 gives 180%128 = 52, so red 180.
        val base = (index / 3) * 60 % 128
        val threeGroup = base + 128
        return when (index % 3) {
            0 -> Color.rgb(threeGroup, 0, 0)
            1 -> Color.rgb(0, threeGroup, 0)
            else -> Color.rgb(0, 0, threeGroup)
        }
    }

    override fun onDraw(canvas: Canvas) {
        val viewWidth = width
        val viewHeight = height
        textPaint.color = Color.GRAY

        // The same paint fills the background, so its color is reset to gray first.
        canvas.drawRect(0F, 0F, viewWidth.toFloat(), viewHeight.toFloat(), textPaint)
        var index = 0
        for (area in template.getAreas(portrait)) {
            // Area geometry is fractional, e.g. x 0.5 on a 400px-wide view starts at 200px.
            val left = viewWidth * area.getX(portrait)
            val top = viewHeight * area.getY(portrait)
            val right = left + viewWidth * area.getWidth(portrait)
            val bottom = top + viewHeight * area.getHeight(portrait)
            val color = if (alternateColors) {
                colorForIndex(index)
            } else {
                Color.LTGRAY
            }
            textPaint.color = color
            // Insetting each side by 2px leaves visible gaps between adjacent areas.
            canvas.drawRect(left + 2, top + 2, right - 2, bottom - 2, textPaint)

            textPaint.color = Color.WHITE
            // Pre-increment makes labels 1-based while colorForIndex received the 0-based index.
            val text = (++index).toString()

            // Horizontally centered by half the measured width; the baseline is offset by half the
            // text size to center it roughly vertically.
            canvas.drawText(text,
                    left + (right - left) / 2 - textPaint.measureText(text) / 2,
                    top + (bottom - top) / 2 + textPaint.textSize / 2,
                    textPaint)
        }
        super.onDraw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val viewWidth: Int = View.MeasureSpec.getSize(widthMeasureSpec)
        val screenWidth = DimensionUtils.getScreenWidth()
        val screenHeight = DimensionUtils.getScreenHeight()
        // Long side over short side, always at least 1. Example: a 1080x1920 screen gives about
        // 1.78, so a 300px-wide portrait preview is 533px tall and a landscape one 168px.
        val ratio = screenHeight.coerceAtLeast(screenWidth).toFloat() / screenHeight.coerceAtMost(screenWidth)

        if (portrait) {
            val viewHeight = (viewWidth * ratio).toInt()
            setMeasuredDimension(viewWidth, viewHeight)
        } else {
            val viewHeight = (viewWidth / ratio).toInt()
            setMeasuredDimension(viewWidth, viewHeight)
        }
    }
}
