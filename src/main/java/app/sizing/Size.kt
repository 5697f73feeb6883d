/*
 * Pairs a width and a height Dimension, with value equality and a hash that combines both. UNSET,
 * with both sides Undefined, is the value Sizes.isUndefined checks for; a size with only one
 * Undefined side is not equal to it.
 */
package app.sizing

public class Size(
    val width: Dimension,
    val height: Dimension
) {
    companion object {
        @JvmField
        val UNSET = Size(
            width = Dimension.Undefined,
            height = Dimension.Undefined
        )
    }

    override fun toString(): String {
        return "Size(width=$width, height=$height)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Size) return false

        if (width != other.width) return false
        if (height != other.height) return false

        return true
    }

    override fun hashCode(): Int {
        var result = width.hashCode()
        result = 31 * result + height.hashCode()
        return result
    }
}
