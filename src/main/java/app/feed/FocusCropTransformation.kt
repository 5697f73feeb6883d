package app.feed

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.PointF
import com.squareup.picasso.Transformation

/**
 * Scales a bitmap to cover [width] x [height] and crops it to that size, keeping the [focus]
 * point (relative to the bitmap, 0..1 on each side) as near the centre as the edges allow.
 */
class FocusCropTransformation(
    private val width: Int,
    private val height: Int,
    private val focus: PointF
) : Transformation {
    override fun transform(source: Bitmap): Bitmap {
        val scale = maxOf(width.toFloat() / source.width, height.toFloat() / source.height)
        val scaledWidth = source.width * scale
        val scaledHeight = source.height * scale
        // The crop's left/top edge in scaled pixels, clamped so the crop stays inside the image.
        val left = (focus.x * scaledWidth - width / 2f).coerceIn(0f, maxOf(0f, scaledWidth - width))
        val top = (focus.y * scaledHeight - height / 2f).coerceIn(0f, maxOf(0f, scaledHeight - height))

        val cropX = (left / scale).toInt().coerceIn(0, source.width - 1)
        val cropY = (top / scale).toInt().coerceIn(0, source.height - 1)
        val cropWidth = (width / scale).toInt().coerceIn(1, source.width - cropX)
        val cropHeight = (height / scale).toInt().coerceIn(1, source.height - cropY)
        val matrix = Matrix().apply { setScale(scale, scale) }
        val result = Bitmap.createBitmap(source, cropX, cropY, cropWidth, cropHeight, matrix, true)
        if (result !== source) {
            source.recycle()
        }
        return result
    }

    override fun key(): String = "focus-crop-$width-$height-${focus.x}-${focus.y}"
}
