package app.ext

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View

private const val CROSS_FADE_MILLIS = 250L
private const val SHAKE_MILLIS = 400L

/**
 * Fades this view in while [other] fades out. With [hideOther], [other] is made invisible when the
 * fade ends (its alpha is put back to 1 so it shows normally when made visible again).
 */
fun View.crossFade(other: View, hideOther: Boolean): Animator {
    val target = this
    alpha = 0f
    visibility = View.VISIBLE
    val fadeIn = ObjectAnimator.ofFloat(target, View.ALPHA, 0f, 1f)
    val fadeOut = ObjectAnimator.ofFloat(other, View.ALPHA, other.alpha, 0f)
    return AnimatorSet().apply {
        duration = CROSS_FADE_MILLIS
        playTogether(fadeIn, fadeOut)
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (hideOther) {
                    other.visibility = View.INVISIBLE
                    other.alpha = 1f
                }
            }
        })
        start()
    }
}

/**
 * A short horizontal shake that tells the user the input was rejected. The caller starts it.
 */
fun View.createErrorAnimator(): Animator {
    val distance = 8 * resources.displayMetrics.density
    return ObjectAnimator.ofFloat(this, View.TRANSLATION_X, 0f, distance, -distance, distance, -distance, distance / 2, -distance / 2, 0f).apply {
        duration = SHAKE_MILLIS
    }
}

fun createShakeAnimation(view: View): Animator = view.createErrorAnimator()
