package flipboard.gui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import androidx.appcompat.widget.AppCompatImageView
import app.feed.ImageManager
import flipboard.model.Image

/**
 * An image scaled to the view's height whose wider part pans slowly from side to side while
 * started; a swipe can move it by hand ([panBy]).
 */
class PanningImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    private var offset = 0f
    private var animator: ValueAnimator? = null

    init {
        scaleType = ScaleType.MATRIX
    }

    fun setImage(image: Image?) {
        offset = 0f
        ImageManager.create(context).withImage(image).into(this)
    }

    /** How far the scaled image reaches past the view's width. */
    private fun overflow(): Float {
        val d = drawable ?: return 0f
        if (d.intrinsicHeight <= 0 || height == 0) return 0f
        return (d.intrinsicWidth * (height.toFloat() / d.intrinsicHeight) - width).coerceAtLeast(0f)
    }

    private fun applyOffset() {
        val d = drawable ?: return
        if (d.intrinsicHeight <= 0) return
        val scale = height.toFloat() / d.intrinsicHeight
        imageMatrix = Matrix().apply {
            setScale(scale, scale)
            postTranslate(-offset.coerceIn(0f, overflow()), 0f)
        }
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        applyOffset()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        applyOffset()
    }

    /** Pans back and forth across the image's overflow, from where it is now. */
    fun start() {
        val range = overflow()
        if (animator != null || range <= 0f) return
        animator = ValueAnimator.ofFloat(offset, range, 0f).apply {
            duration = (range * PAN_MS_PER_PIXEL).toLong()
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener {
                offset = it.animatedValue as Float
                applyOffset()
            }
            start()
        }
    }

    fun stop() {
        animator?.cancel()
        animator = null
    }

    /** Moves the image by [dx] pixels, within its overflow. */
    fun panBy(dx: Int) {
        offset = (offset + dx).coerceIn(0f, overflow())
        applyOffset()
    }

    override fun onDetachedFromWindow() {
        stop()
        super.onDetachedFromWindow()
    }

    private companion object {
        const val PAN_MS_PER_PIXEL = 40f
    }
}
