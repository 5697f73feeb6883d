package app.feed

import android.graphics.PointF
import com.flipboard.data.models.ValidImage

/**
 * An [ImageSource] over a [ValidImage].
 */
class ValidImageSource(private val image: ValidImage) : ImageSource {
    override fun imageWidth(): Int = image.width

    override fun imageHeight(): Int = image.height

    // Shown cropped to fill the area, the image must be as wide as the area, or as wide as the
    // area's height needs at the image's aspect ratio.
    override fun urlForSize(width: Int, height: Int): String? {
        val aspectRatio = image.aspectRatio
        val neededWidth = if (aspectRatio > 0f) maxOf(width, (height * aspectRatio).toInt()) else width
        return image.urlForWidth(neededWidth)
    }

    override fun originalUrl(): String? = image.originalURL ?: image.url

    override fun placeholderColors(): IntArray = image.dominantColors

    override fun focusPoint(): PointF? = image.focusPoint

    override fun isStatic(): Boolean = image.isStill
}
