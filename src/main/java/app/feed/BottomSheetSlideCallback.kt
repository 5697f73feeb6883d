/*
 * Drives the visuals of a sliding bottom sheet from its translation. a derives a value from how
 * far the sheet has moved past its peeked position. b maps translation up to the peek height onto
 * a fraction from 0 to 1, then uses that fraction to move, shrink and fade views and to blend the
 * background colour.
 */
package app.feed

import android.animation.ArgbEvaluator
import android.graphics.drawable.ColorDrawable
import android.view.View

import com.flipboard.bottomsheet.BottomSheetLayout

import g6.c_2

import kotlin.math.max
import kotlin.math.min

class BottomSheetSlideCallback(
    private val startScale: Float,
    private val targetView: View,
    private val translateXDistance: Float,
    private val translateYDistance: Float,
    private val fadingViews: List<View>,
    private val backgroundDrawable: ColorDrawable,
    private val colorEvaluator: ArgbEvaluator,
    private val startColor: Int,
    private val endColor: Int
) : c_2 {
    override fun a(translation: Float, maxTranslation: Float, peekedTranslation: Float, parent: BottomSheetLayout, view: View): Float {
        // Only travel beyond the peek counts, divided by the height left above the peek and scaled
        // by 0.7. For example, translation 300, peek 100 and height 1100 give 200 / 1000 * 0.7 =
        // 0.14, and any translation below the peek gives 0.
        return max(translation - peekedTranslation, 0f) / (parent.height - peekedTranslation) * 0.7f
    }

    override fun b(translation: Float, maxTranslation: Float, peekedTranslation: Float, parent: BottomSheetLayout, view: View) {
        var scale: Float
        // The fraction grows linearly up to the peek and is capped at 1 beyond it, so scale runs
        // from 1 down to startScale. With startScale 0.9, translation 50 and peek 100, fraction is
        // 0.5 and scale is 0.95.
        val fraction = min(translation / peekedTranslation, 1f)
        scale = 1f - (1f - startScale) * fraction
        // A zero peek height yields NaN or infinity; fall back to the unscaled view
        scale = if (scale.isNaN() || scale.isInfinite()) 1f else scale

        targetView.translationX = translateXDistance * fraction
        targetView.translationY = translateYDistance * fraction

        targetView.scaleX = scale
        targetView.scaleY = scale

        fadingViews.forEach { it.alpha = 1f - fraction }
        // ArgbEvaluator returns Any, hence the cast. Fraction 0 gives startColor and fraction 1
        // gives endColor.
        backgroundDrawable.color = colorEvaluator.evaluate(fraction, startColor, endColor) as Int
    }
}
