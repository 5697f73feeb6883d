/*
 * Resolves at once to the size it was built with; two resolvers holding equal sizes compare equal.
 */
package app.sizing

public class FixedSizeResolver(
    private val size: Size
) : SizeResolver {

    override suspend fun resolveSize(): Size {
        return size
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is FixedSizeResolver && size == other.size
    }

    override fun hashCode(): Int {
        return size.hashCode()
    }
}
