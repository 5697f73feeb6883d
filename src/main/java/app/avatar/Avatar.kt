/*
 * Draws a solid circle with centred white text, made through a builder chain. builder() gives a
 * Builder with size -1 and no border. beginConfig() gives a Config whose build() makes a Builder
 * with the chosen size and border, and setText creates the drawable. The drawable's intrinsic
 * width and height are that size.
 */
package app.avatar

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/**
 * A round drawable that shows a short text on a solid colour, sized by its builder.
 */
class Avatar private constructor(
    private val size: Int,
    private val border: Int,
    private val text: String,
    color: Int,
    textSize: Int
) : Drawable() {
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = android.graphics.Color.WHITE
        this.textSize = textSize.toFloat()
        textAlign = Paint.Align.CENTER
    }

    override fun draw(canvas: Canvas) {
        val bounds = bounds
        // The radius fits the smaller side and is pulled in by half the border. For example,
        // bounds of 100×80 with a border of 10 give 40 − 5 = 35. The radius is clamped so it never
        // goes negative.
        val radius = minOf(bounds.width(), bounds.height()) / 2f - border / 2f
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius.coerceAtLeast(0f), fill)
        // ascent is negative, so subtracting half of descent plus ascent lowers the baseline until
        // the glyphs sit centred on the circle.
        val baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText(text, bounds.exactCenterX(), baseline, textPaint)
    }

    override fun getIntrinsicWidth() = size

    override fun getIntrinsicHeight() = size

    override fun setAlpha(alpha: Int) {
        fill.alpha = alpha
        textPaint.alpha = alpha
    }

    /**
     * Only the circle's fill takes a colour filter; the text stays white.
     */
    override fun setColorFilter(colorFilter: ColorFilter?) {
        fill.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT

    class Config internal constructor() {
        private var size = -1
        private var border = 0

        fun setSize(size: Int) = apply { this.size = size }

        fun setBorder(border: Int) = apply { this.border = border }

        fun build() = Builder(size, border)
    }

    class Builder internal constructor(private val size: Int, private val border: Int) {
        fun beginConfig() = Config()

        fun setText(text: String, color: Int, textSize: Int): Drawable =
            Avatar(size, border, text, color, textSize)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder(-1, 0)
    }
}
