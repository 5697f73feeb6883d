package app.feed

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class TypefaceSpan(private val typeface: Typeface) : MetricAffectingSpan() {

    override fun updateDrawState(tp: TextPaint) {
        applyTypeface(tp, typeface)
    }

    override fun updateMeasureState(p: TextPaint) {
        applyTypeface(p, typeface)
    }

    // Fakes bold and italic when the paint's current style asks for them and the new typeface lacks them.
    private fun applyTypeface(paint: TextPaint, tf: Typeface) {
        val old = paint.typeface
        // No typeface on the paint means nothing needs faking.
        val oldStyle = if (old != null) old.style else 0
        // Bits the old style has but tf lacks: old BOLD_ITALIC (3) with tf ITALIC (2) gives 1, so
        // only bold is faked.
        val needed = oldStyle and tf.style.inv()
        if (needed and Typeface.BOLD != 0) {
            paint.isFakeBoldText = true
        }
        if (needed and Typeface.ITALIC != 0) {
            paint.textSkewX = -0.25f
        }
        paint.setTypeface(tf)
    }
}
