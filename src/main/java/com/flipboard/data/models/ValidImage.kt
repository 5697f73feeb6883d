package com.flipboard.data.models

import android.graphics.PointF
import android.os.Parcel
import android.os.Parcelable

/**
 * An image that has at least one usable URL. Sizes that the source does not offer stay null;
 * [url] picks the largest one that is present.
 */
class ValidImage(
    val originalURL: String?,
    val smallURL: String?,
    val mediumURL: String?,
    val largeURL: String?,
    val xlargeURL: String?,
    val width: Int,
    val height: Int,
    val attribution: String?,
    val canSave: Boolean,
    val dominantColors: IntArray,
    val isFullBleed: Boolean,
    val isStill: Boolean,
    val focusPoint: PointF?,
    val noCrop: Boolean,
    val sourceURL: String? = null,
    val credit: String? = null
) : Parcelable {

    /** The largest sized URL, falling back to the original and then the source. */
    val url: String?
        get() = xlargeURL ?: largeURL ?: mediumURL ?: smallURL ?: originalURL ?: sourceURL

    /** The smallest sized URL, for thumbnails and avatars. */
    val smallestURL: String?
        get() = smallURL ?: mediumURL ?: largeURL ?: xlargeURL ?: originalURL ?: sourceURL

    /** Both sides are known and some URL is present. */
    val isValid: Boolean
        get() = width > 0 && height > 0 && url != null

    /** Width divided by height; 0 when the size is unknown. */
    val aspectRatio: Float
        get() = if (width > 0 && height > 0) width.toFloat() / height else 0f

    /** Small square-ish pictures (logos, favicons) that should not be shown as a content image. */
    val isIcon: Boolean
        get() = width in 1 until ICON_MAX_SIZE && height in 1 until ICON_MAX_SIZE

    /** The URL whose size is closest to, but not below, the requested width; the largest otherwise. */
    fun urlForWidth(requestedWidth: Int): String? {
        val known = width.takeIf { it > 0 } ?: return url
        return when {
            requestedWidth <= known / 4 -> smallURL ?: mediumURL ?: url
            requestedWidth <= known / 2 -> mediumURL ?: largeURL ?: url
            requestedWidth <= known -> largeURL ?: xlargeURL ?: url
            else -> url
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(originalURL)
        dest.writeString(smallURL)
        dest.writeString(mediumURL)
        dest.writeString(largeURL)
        dest.writeString(xlargeURL)
        dest.writeInt(width)
        dest.writeInt(height)
        dest.writeString(attribution)
        dest.writeInt(if (canSave) 1 else 0)
        dest.writeIntArray(dominantColors)
        dest.writeInt(if (isFullBleed) 1 else 0)
        dest.writeInt(if (isStill) 1 else 0)
        dest.writeParcelable(focusPoint, flags)
        dest.writeInt(if (noCrop) 1 else 0)
        dest.writeString(sourceURL)
        dest.writeString(credit)
    }

    companion object {
        private const val ICON_MAX_SIZE = 120

        @JvmField
        val CREATOR: Parcelable.Creator<ValidImage> = object : Parcelable.Creator<ValidImage> {
            override fun createFromParcel(source: Parcel): ValidImage = ValidImage(
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readInt(),
                source.readInt(),
                source.readString(),
                source.readInt() != 0,
                source.createIntArray() ?: IntArray(0),
                source.readInt() != 0,
                source.readInt() != 0,
                source.readParcelable(PointF::class.java.classLoader),
                source.readInt() != 0,
                source.readString(),
                source.readString()
            )

            override fun newArray(size: Int): Array<ValidImage?> = arrayOfNulls(size)
        }

        /**
         * Builds an image when at least one URL is set; with none it returns null. Image hints
         * (colors, focus, crop) are already parsed by the caller.
         */
        @JvmStatic
        fun create(
            originalURL: String?,
            smallURL: String?,
            mediumURL: String?,
            largeURL: String?,
            xlargeURL: String?,
            width: Int,
            height: Int,
            attribution: String?,
            canSave: Boolean,
            dominantColors: IntArray,
            isFullBleed: Boolean,
            isStill: Boolean,
            focusPoint: PointF?,
            noCrop: Boolean,
            sourceURL: String? = null,
            credit: String? = null
        ): ValidImage? {
            if (listOf(originalURL, smallURL, mediumURL, largeURL, xlargeURL, sourceURL).all { it.isNullOrBlank() }) {
                return null
            }
            return ValidImage(
                originalURL, smallURL, mediumURL, largeURL, xlargeURL, width, height, attribution, canSave,
                dominantColors, isFullBleed, isStill, focusPoint, noCrop, sourceURL, credit
            )
        }
    }
}
