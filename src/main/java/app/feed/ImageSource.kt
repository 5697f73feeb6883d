package app.feed

import android.graphics.PointF

/**
 * An image that can be loaded at several sizes, as the image requests see it.
 */
interface ImageSource {
    /** The original size in pixels; 0 when unknown. */
    fun imageWidth(): Int

    fun imageHeight(): Int

    /** The URL best suited to show the image at [width] x [height] pixels. */
    fun urlForSize(width: Int, height: Int): String?

    /** The URL of the image as it was published, used for animated GIFs. */
    fun originalUrl(): String?

    /** Colors to show while the image loads, the main one first. */
    fun placeholderColors(): IntArray

    /** The point to keep in view when cropping, relative to the size (0..1), or null. */
    fun focusPoint(): PointF?

    /** The image is marked as a still, so it is never played as an animation. */
    fun isStatic(): Boolean
}
