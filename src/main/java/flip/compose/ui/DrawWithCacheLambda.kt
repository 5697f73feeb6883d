/*
 * Draws a node's content and then fills its whole area with a rectangle painted by overlayBrush,
 * which works as a mask on that content. The brush is built from the current height alone.
 */
package flip.compose.ui

import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.DrawResult
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import kotlin.jvm.internal.Lambda

internal object DrawWithCacheLambda : Lambda<DrawResult>(1), Function1<CacheDrawScope, DrawResult> {
    override fun invoke(p1: CacheDrawScope): DrawResult {
        // The returned draw result wraps one shared, stateless object, so no allocation happens
        // per cache pass.
        return p1.onDrawWithContent(DrawContentLambda)
    }

    private object DrawContentLambda : Lambda<Unit>(1), Function1<ContentDrawScope, Unit> {
        override fun invoke(p1: ContentDrawScope) {
            p1.drawContent()
            // Draws the overlay brush over the content; DstIn keeps the content where the brush is opaque.
            p1.drawRect(
                overlayBrush(p1.size.height),
                blendMode = BlendMode.DstIn
            )
        }
    }
}
