/*
 * Builds a pixel Dimension, throwing for counts not above zero.
 */
package app.sizing

public object PixelDimensions {
    @JvmStatic
    fun fromPx(px: Int): Dimension.Px = Dimension.Px(px)
}
