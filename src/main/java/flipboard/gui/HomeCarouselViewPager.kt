package flipboard.gui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.viewpager.widget.ViewPager

/**
 * The home carousel's pager. Besides the usual swiping it can glide to a far page over a chosen
 * time, so the user sees the boards pass by on the way to a newly added one.
 */
class HomeCarouselViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    private var pageAnimator: ValueAnimator? = null

    /**
     * Scrolls from the current page to [index] over [durationMs] milliseconds, then runs
     * [onComplete]. An index outside the pages leaves the pager where it is.
     */
    fun animateToPage(index: Int, durationMs: Long, onComplete: (() -> Unit)? = null) {
        val pageCount = adapter?.count ?: 0
        if (index < 0 || index >= pageCount) {
            return
        }
        pageAnimator?.cancel()
        val distance = (index - currentItem) * (width + pageMargin)
        if (distance == 0 || width == 0 || !beginFakeDrag()) {
            setCurrentItem(index, false)
            onComplete?.invoke()
            return
        }
        var dragged = 0
        pageAnimator = ValueAnimator.ofInt(0, distance).apply {
            duration = durationMs
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener { animator ->
                val value = animator.animatedValue as Int
                if (isFakeDragging) {
                    fakeDragBy((dragged - value).toFloat())
                }
                dragged = value
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    if (isFakeDragging) {
                        endFakeDrag()
                    }
                    setCurrentItem(index, false)
                    pageAnimator = null
                    onComplete?.invoke()
                }
            })
            start()
        }
    }

    override fun onDetachedFromWindow() {
        pageAnimator?.cancel()
        super.onDetachedFromWindow()
    }
}
