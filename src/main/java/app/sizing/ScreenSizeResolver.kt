/*
 * Resolves a square size from the display metrics of the given context, and compares resolvers by
 * that context.
 */
package app.sizing

import android.content.Context
import kotlin.math.max

public class ScreenSizeResolver(
    private val context: Context,
) : SizeResolver {

    override suspend fun resolveSize(): Size {
        val resources = context.resources
        val displayMetrics = resources.displayMetrics
        // Both sides take the longer display edge, so a 1080 by 2400 display yields 2400 by 2400
        // in either orientation.
        val edgeSize = PixelDimensions.fromPx(max(displayMetrics.widthPixels, displayMetrics.heightPixels))
        return Size(edgeSize, edgeSize)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is ScreenSizeResolver && context == other.context
    }

    override fun hashCode(): Int {
        return context.hashCode()
    }
}
