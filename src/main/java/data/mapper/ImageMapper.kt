/*
 * Turns a network Image into a ValidImage, or null when it has no usable URL. The comma-separated
 * features string is split once, and that one list is read for dominant colors, a focus point and
 * several display flags.
 */
package data.mapper

import android.graphics.Color
import android.graphics.PointF
import com.flipboard.data.models.ValidImage
import com.flipboard.networking.flap.response.Image

object ImageMapper {
    /**
     * Uses the first feature containing "domcolor", splits it on '-', drops the leading word and
     * parses each remaining piece as a hex color with a '#' prefix. Pieces that fail to parse are
     * skipped, and a missing feature gives an empty array. For example,
     * "domcolor-ff0000-zz-00ff00" yields two colors.
     */
    private fun parseDominantColors(params: List<String>): IntArray =
        params.firstOrNull { param -> param.contains("domcolor") }?.split('-')?.drop(1)
            ?.mapNotNull { color ->
                try {
                    Color.parseColor("#$color")
                } catch (e: IllegalArgumentException) {
                    null
                }
            }
            ?.toIntArray() ?: intArrayOf()

    /**
     * Reads the two integers after the first '-' of the first feature containing "focus" and
     * divides them by the image size to get fractional coordinates. For example, "focus-50-100" on
     * a 200×400 image gives (0.25, 0.25). A non-integer piece or fewer than two numbers gives
     * null.
     */
    private fun parseFocusPoint(params: List<String>, imageWidth: Int, imageHeight: Int): PointF? =
        params.firstOrNull { param -> param.contains("focus") }?.let { param ->
            try {
                param.split('-').drop(1).take(2).map { int -> int.toInt() }
            } catch (e: NumberFormatException) {
                null
            }?.takeIf { integers -> integers.size == 2 }?.let { integers ->
                PointF(
                    (integers[0].toFloat() / imageWidth),
                    (integers[1].toFloat() / imageHeight)
                )
            }
        }

    fun toValidImage(image: Image): ValidImage? {
        // An image without any usable URL can't be shown
        if (listOf(image.original, image.large, image.medium, image.small).all { it.isNullOrBlank() }) return null

        // A null features string gives an empty list, so every later lookup simply finds nothing.
        val params = image.features?.split(',').orEmpty()

        // Blank URLs and captions become null, so the factory only sees real values or null.
        val sourceURL = image.source?.ifBlank { null }
        val originalURL = image.original?.ifBlank { null }
        val largeURL = image.large?.ifBlank { null }
        val mediumURL = image.medium?.ifBlank { null }
        val smallURL = image.small?.ifBlank { null }

        val sourceWidth = image.width
        val sourceHeight = image.height
        val caption = image.caption?.ifBlank { null }
        val credit = image.credit

        val dominantColors = parseDominantColors(params)
        val focusPoint = parseFocusPoint(params, sourceWidth, sourceHeight)
        // firstOrNull returns the matched, non-blank word, so isFullBleed is true only when none
        // of "graphic", "tiny" or "nocrop" is present.
        val isFullBleed = params.firstOrNull { it in listOf("graphic", "tiny", "nocrop") }.isNullOrBlank()
        // These flags need an exact feature word, unlike the substring match used for domcolor and
        // focus.
        val isStill = params.contains("still")
        val isNoCrop = params.contains("nocrop")
        return ValidImage.create(
            originalURL,
            smallURL,
            mediumURL,
            largeURL,
            null,
            sourceWidth,
            sourceHeight,
            caption,
            true,
            dominantColors,
            isFullBleed,
            isStill,
            focusPoint,
            isNoCrop,
            sourceURL,
            credit
        )
    }
}
