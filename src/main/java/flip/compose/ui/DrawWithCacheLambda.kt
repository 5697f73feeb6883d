package flip.compose.ui

import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.DrawResult
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

internal object DrawWithCacheLambda : Lambda<DrawResult>(1), Function1<CacheDrawScope, DrawResult> {
    override fun invoke(p1: CacheDrawScope): DrawResult {
        // The brush is built inside the draw block, so each draw uses the current size.
        return p1.onDrawWithContent(DrawContentLambda)
    }

    private object DrawContentLambda : Lambda<Unit>(1), Function1<ContentDrawScope, Unit> {
        override fun invoke(p1: ContentDrawScope) {
            // The content is drawn first so the overlay brush is painted on top of it.
            p1.drawContent()
            // Draws the overlay brush over the content; 62 marks the defaulted arguments.
            z0.e_2.l(
                p1,
                overlayBrush(w0.l_2.g(p1.size)),
                0L,
                0L,
                0f,
                null,
                null,
                x0.t_2.b.r(),
                62,
                null
            )
        }
    }
}
