/*
 * Converts an Image into a ValidImage, returning null unless at least one sized URL is non-empty.
 * Blank URL and attribution strings become null. The original_hints string is parsed separately
 * for dominant colors, a focus point and a no-crop flag, and each parser skips hints that are
 * missing or malformed.
 */
package flipboard.model

import android.graphics.Color
import android.graphics.PointF

import app.ext.nullIfBlank

import com.flipboard.data.models.ValidImage

fun Image.toValidImage(): ValidImage? {
    if (hasNoValidUrls(this)) {
        return null
    }

    return ValidImage.create(
        originalURL?.nullIfBlank(),
        smallURL?.nullIfBlank(),
        mediumURL?.nullIfBlank(),
        largeURL?.nullIfBlank(),
        xlargeURL?.nullIfBlank(),
        original_width,
        original_height,
        attribution?.nullIfBlank(),
        canSaveImage,
        getDominantColors(this),
        canShowFullBleed(),
        isStill,
        parseFocus(this),
        parseNoCrop(this)
    )
}

// Hints carry "domcolor-<hex>-<hex>..." up to the next comma.
private fun getDominantColors(image: Image): IntArray {
    val key = "domcolor-"
    val startIndex = image.original_hints?.indexOf(key) ?: -1

    if (startIndex > -1) {
        val _domcolor = image.original_hints!!
        val endIndex = _domcolor.indexOf(",", startIndex)
        val domcolor = _domcolor.substring(startIndex + key.length, if (endIndex > -1) endIndex else _domcolor.length)

        // For example, "domcolor-ff0000-00ff00" yields two colors. Entries that Color.parseColor
        // rejects are dropped, so the array can be shorter than the list of hint parts.
        val colors = domcolor.split("-").dropLastWhile { it.isEmpty() }
        val dominantColors = ArrayList<Int>(colors.size)
        for (i in colors.indices) {
            try {
                dominantColors.add(Color.parseColor("#" + colors[i]))
            } catch (e: IllegalArgumentException) {
            }
        }
        return dominantColors.toIntArray()
    } else {
        return IntArray(0)
    }
}

/**
 * originalURL is not checked. If all four URLs are null, the list is empty and all() returns true,
 * so the image is rejected.
 */
private fun hasNoValidUrls(image: Image): Boolean {
    return listOfNotNull(
        image.smallURL,
        image.mediumURL,
        image.largeURL,
        image.xlargeURL
    ).all { it.isEmpty() }
}

// Hints carry "focus-<x>-<y>" in original pixels; the result is relative to the image size.
private fun parseFocus(image: Image): PointF? {
    val hints = image.original_hints ?: return null

    var ret: PointF? = null
    var startIndex = hints.indexOf("focus-")
    if (startIndex >= 0) {
        startIndex += "focus-".length
        var separatorIndex = hints.indexOf('-', startIndex)
        if (separatorIndex < 0) return null
        var endIndex = hints.indexOf(',', separatorIndex + 1)

        try {
            val x = hints.substring(startIndex, separatorIndex).toInt().toFloat()
            val y = hints.substring(
                separatorIndex + 1,
                if (endIndex < 0) hints.length else endIndex
            ).toInt().toFloat()
            // For example, "focus-100-50" on a 200x100 original gives (0.5, 0.5).
            ret = PointF(x / image.original_width, y / image.original_height)
        } catch (e: NumberFormatException) {
        }

    }
    return ret
}

private fun parseNoCrop(image: Image): Boolean {
    val hints = image.original_hints ?: return false
    // Matches "nocrop" anywhere in the hints string, including inside another hint.
    return hints.contains("nocrop")
}
