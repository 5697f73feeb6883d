package app.feed

import android.graphics.Bitmap
import com.squareup.picasso.Transformation

/**
 * Scales a loaded bitmap to [width] x [height]. A side of 0 or less follows the other side at the
 * bitmap's aspect ratio; with both at 0 or less the bitmap is kept as it is.
 */
class ShapeTransformation(private val width: Int, private val height: Int) : Transformation {
    override fun transform(source: Bitmap): Bitmap {
        if (width <= 0 && height <= 0 || source.width <= 0 || source.height <= 0) {
            return source
        }
        val targetWidth = if (width > 0) width else (source.width.toLong() * height / source.height).toInt().coerceAtLeast(1)
        val targetHeight = if (height > 0) height else (source.height.toLong() * width / source.width).toInt().coerceAtLeast(1)
        if (targetWidth == source.width && targetHeight == source.height) {
            return source
        }
        val result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, true)
        if (result !== source) {
            source.recycle()
        }
        return result
    }

    override fun key(): String = "shape-$width-$height"
}
