package app.feed

import android.graphics.PointF
import flipboard.model.Image
import flipboard.model.toValidImage

/**
 * An [ImageSource] over a server [Image]. Its hints (colors, focus) are read as for a
 * [com.flipboard.data.models.ValidImage]; an image with only an original URL still loads that URL.
 */
class ModelImageSource(private val image: Image) : ImageSource {
    private val validImage = image.toValidImage()?.let { ValidImageSource(it) }

    override fun imageWidth(): Int = image.original_width

    override fun imageHeight(): Int = image.original_height

    override fun urlForSize(width: Int, height: Int): String? =
        validImage?.urlForSize(width, height) ?: image.getLargestAvailableUrl()

    override fun originalUrl(): String? = image.originalURL ?: image.getLargestAvailableUrl()

    override fun placeholderColors(): IntArray = validImage?.placeholderColors() ?: IntArray(0)

    override fun focusPoint(): PointF? = validImage?.focusPoint()

    override fun isStatic(): Boolean = image.isStill
}
