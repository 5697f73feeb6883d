/*
 * Plays an animated Movie as a Drawable, stretched to the drawable's bounds. Each draw picks the
 * frame from the time since start. While running, each draw asks for the next one. start and stop
 * keep the elapsed time, so playback resumes at the frame where it stopped.
 */
package flipboard.gui

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Movie
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.SystemClock

/**
 * Plays an animated GIF [Movie], scaled to the drawable's bounds.
 */
class MovieDrawable(private val movie: Movie) : Drawable(), Animatable {
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)
    private var running = false
    private var startTime = 0L
    /**
     * Stays fixed while stopped. start sets startTime back by it, so the time carries on from
     * there.
     */
    private var elapsed = 0L

    override fun draw(canvas: Canvas) {
        val duration = movie.duration()
        if (running) {
            elapsed = SystemClock.uptimeMillis() - startTime
        }
        // The frame time wraps over the duration: with duration 1000 and elapsed 2500 the frame at
        // 500 is shown. A zero duration always shows time 0.
        movie.setTime(if (duration > 0) (elapsed % duration).toInt() else 0)
        val width = movie.width()
        val height = movie.height()
        val saveCount = canvas.save()
        canvas.translate(bounds.left.toFloat(), bounds.top.toFloat())
        if (width > 0 && height > 0) {
            // Each axis is stretched on its own: a 100x50 movie in 200x200 bounds scales by 2 and
            // 4.
            canvas.scale(bounds.width().toFloat() / width, bounds.height().toFloat() / height)
        }
        movie.draw(canvas, 0f, 0f, paint)
        canvas.restoreToCount(saveCount)
        if (running) {
            invalidateSelf()
        }
    }

    override fun start() {
        if (!running) {
            running = true
            startTime = SystemClock.uptimeMillis() - elapsed
            invalidateSelf()
        }
    }

    override fun stop() {
        running = false
    }

    override fun isRunning(): Boolean = running

    override fun getIntrinsicWidth(): Int = movie.width()

    override fun getIntrinsicHeight(): Int = movie.height()

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = if (movie.isOpaque) PixelFormat.OPAQUE else PixelFormat.TRANSLUCENT
}
