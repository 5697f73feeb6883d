/*
 * Paints a filled circle with a white outline behind its image. setAttribution picks both the icon
 * and the fill color from one enum entry. onDraw paints the fill first, then the outline, then
 * lets the image draw on top.
 */
package flipboard.gui.section

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import app.ext.getColorCompat
import kotlin.math.min
import res.ColorRes
import res.DimenRes
import res.DrawableRes

/**
 * A small circular badge icon with a filled background and an outline.
 */
class AttributionBadgeView(context: Context, attrs: AttributeSet) : AppCompatImageView(context, attrs) {
    /**
     * Pairs each icon with the fill color shown behind it. Three entries share the same color.
     */
    enum class AttributionType(val iconResId: Int, val colorResId: Int) {
        ADD(DrawableRes.ICON_ADD, ColorRes.ACTION_BLUE),
        COMMENT(DrawableRes.ICON_COMMENT, ColorRes.ACTION_BLUE),
        LIKE(DrawableRes.ICON_LIKE, ColorRes.ACTION_BLUE),
        TWEET(DrawableRes.ICON_TWEET, ColorRes.TWITTER),
    }

    /**
     * Both paints are created in init and reused for every draw.
     */
    private val fillPaint: Paint
    private val strokePaint: Paint
    /**
     * Until this is called, the fill paint keeps Paint's default color.
     */
    fun setAttribution(type: AttributionType) {
        setImageResource(type.iconResId)
        fillPaint.color = context.getColorCompat(type.colorResId)
    }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2.0f
        val cy = height / 2.0f
        // Subtracting the whole stroke width keeps the outline, which is centred on the radius,
        // inside the view. For example, 40 by 32 with stroke 4 gives radius 14, so the outline
        // reaches 16 from the centre.
        val radius = (min(width, height) - strokePaint.strokeWidth) / 2.0f
        canvas.drawCircle(cx, cy, radius, fillPaint)
        canvas.drawCircle(cx, cy, radius, strokePaint)
        // Called last so that the icon draws over both circles.
        super.onDraw(canvas)
    }

    init {
        val fillPaint = Paint()
        fillPaint.style = Paint.Style.FILL
        fillPaint.isAntiAlias = true
        this.fillPaint = fillPaint

        val strokePaint = Paint()
        strokePaint.color = -0x1 // white
        strokePaint.style = Paint.Style.STROKE
        // The width is rounded to whole pixels from a dimension resource.
        strokePaint.strokeWidth = resources.getDimensionPixelSize(DimenRes.STROKE_WIDTH).toFloat()
        strokePaint.isAntiAlias = true
        this.strokePaint = strokePaint
    }
}
