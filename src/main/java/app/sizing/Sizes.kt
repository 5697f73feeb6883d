/*
 * Helpers to build pixel sizes, which throw for non-positive sides, and to test a size against
 * UNSET.
 */
package app.sizing

public object Sizes {
    @JvmStatic
    fun create(width: Int, height: Int): Size = Size(PixelDimensions.fromPx(width), PixelDimensions.fromPx(height))

    @JvmStatic
    fun isUndefined(size: Size): Boolean = size == Size.UNSET
}
