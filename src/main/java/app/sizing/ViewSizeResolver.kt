/*
 * Resolves a Size from a View's layout params and measured dimensions, optionally minus padding.
 * It suspends until the view has been laid out when neither source yet gives a positive value.
 * awaitSize first tries calculateSize directly; if that returns null, it registers a pre-draw
 * listener that recomputes on each frame, resumes with the first complete size and then removes
 * itself. Cancellation also removes the listener. Each side is chosen by chooseDimension, and a
 * null on either side means the whole size is not ready yet.
 */
package app.sizing

import android.view.View
import android.view.ViewTreeObserver
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

public interface ViewSizeResolver<T : View> : SizeResolver {
    public val view: T
    public val subtractPadding: Boolean

    public object ViewSizeResolverHelper {

        // region awaitSize()
        public suspend fun <T : View> awaitSize(resolver: ViewSizeResolver<T>): Size {
            return currentSize(resolver) ?: suspendCancellableCoroutine { cont ->
                val viewTreeObserver = resolver.view.viewTreeObserver

                val preDrawListener = object : ViewTreeObserver.OnPreDrawListener {
                    // Ensures the continuation is resumed at most once; resuming it a second time
                    // throws.
                    private var resumed = false

                    override fun onPreDraw(): Boolean {
                        val currentSize = currentSize(resolver)
                        if (currentSize != null) {
                            removeOnPreDraw(resolver, viewTreeObserver, this)
                            if (!resumed) {
                                resumed = true
                                cont.resume(currentSize)
                            }
                        }
                        // Returning true lets every frame draw, whether or not the size is ready.
                        return true
                    }
                }

                viewTreeObserver.addOnPreDrawListener(preDrawListener)

                // Detaches the listener if the waiting coroutine is cancelled, so it does not stay
                // registered on the view.
                cont.invokeOnCancellation {
                    removeOnPreDraw(resolver, viewTreeObserver, preDrawListener)
                }
            }
        }

        private fun <T : View> currentSize(resolver: ViewSizeResolver<T>): Size? {
            return calculateSize(resolver)
        }
        // endregion

        // region calculateSize()
        private fun <T : View> calculateSize(resolver: ViewSizeResolver<T>): Size? {
            // If either side returns null, the whole size is abandoned, so a half-measured view
            // keeps awaitSize waiting.
            val widthDimension = widthDimension(resolver) ?: return null
            val heightDimension = heightDimension(resolver) ?: return null
            return Size(widthDimension, heightDimension)
        }

        private fun <T : View> widthDimension(resolver: ViewSizeResolver<T>): Dimension? {
            // Missing layout params count as -1, the MATCH_PARENT value, so the measured width
            // decides.
            return chooseDimension(
                resolver = resolver,
                layoutSize = resolver.view.layoutParams?.width ?: -1,
                viewSize = resolver.view.width,
                paddingSize = if (resolver.subtractPadding) {
                    resolver.view.paddingLeft + resolver.view.paddingRight
                } else 0
            )
        }

        private fun <T : View> heightDimension(resolver: ViewSizeResolver<T>): Dimension? {
            return chooseDimension(
                resolver = resolver,
                layoutSize = resolver.view.layoutParams?.height ?: -1,
                viewSize = resolver.view.height,
                paddingSize = if (resolver.subtractPadding) {
                    resolver.view.paddingTop + resolver.view.paddingBottom
                } else 0
            )
        }

        private fun <T : View> chooseDimension(
            resolver: ViewSizeResolver<T>,
            layoutSize: Int,
            viewSize: Int,
            paddingSize: Int,
        ): Dimension? {
            // -2 is WRAP_CONTENT
            if (layoutSize == -2) return Dimension.Undefined
            // An explicit layout size minus padding wins when positive; for example, width 300
            // with 16 + 16 padding gives Px(268). MATCH_PARENT (-1) always fails this test.
            if (layoutSize - paddingSize > 0) {
                return PixelDimensions.fromPx(layoutSize - paddingSize)
            }
            // Falls back to the measured size; for example, MATCH_PARENT with a measured 1080 and
            // 32 padding gives Px(1048). An unmeasured view reports 0 and yields null.
            if (viewSize - paddingSize > 0) {
                return PixelDimensions.fromPx(viewSize - paddingSize)
            }
            return null
        }
        // endregion

        // region removeOnPreDraw()
        private fun <T : View> removeOnPreDraw(
            resolver: ViewSizeResolver<T>,
            observer: ViewTreeObserver,
            preDrawListener: ViewTreeObserver.OnPreDrawListener,
        ) {
            removePreDrawListener(
                resolver = resolver,
                observer = observer,
                preDrawListener = preDrawListener
            )
        }

        private fun <T : View> removePreDrawListener(
            resolver: ViewSizeResolver<T>,
            observer: ViewTreeObserver,
            preDrawListener: ViewTreeObserver.OnPreDrawListener,
        ) {
            // Removing a listener from an observer that is no longer alive throws
            // IllegalStateException, so a dead observer is replaced by the view's current one.
            if (observer.isAlive) {
                observer.removeOnPreDrawListener(preDrawListener)
            } else {
                resolver.view.viewTreeObserver.removeOnPreDrawListener(preDrawListener)
            }
        }
        // endregion
    }
}
