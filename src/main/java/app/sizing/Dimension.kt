/*
 * Models one side of a size as either a positive pixel count or Undefined. Px compares and hashes
 * by its value, so two Px(100) are equal. Building a Px with zero or a negative count throws
 * IllegalArgumentException.
 */
package app.sizing

public sealed class Dimension {
    public class Px(@JvmField val px: Int) : Dimension() {
        init {
            require(px > 0) { "px must be > 0." }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            return other is Px && px == other.px
        }

        override fun hashCode(): Int {
            return px
        }

        override fun toString(): String {
            return px.toString()
        }
    }

    public object Undefined : Dimension() {
        override fun toString(): String {
            return "Dimension.Undefined"
        }
    }
}
