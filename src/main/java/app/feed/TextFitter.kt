package app.feed

import android.util.TypedValue
import android.widget.TextView

/** Shrinks a text view's text size until a given text fits a given width. */
object TextFitter {
    private const val MIN_TEXT_SIZE_DP = 10f

    /**
     * Sets [textView]'s size to the largest size, at most [maxTextSizePx], at which [text] fits in
     * [availableWidth] pixels; it goes down one dp at a time and stops at 10dp.
     */
    fun fitText(textView: TextView, text: String, availableWidth: Int, maxTextSizePx: Int, density: Float) {
        val paint = textView.paint
        val minSize = MIN_TEXT_SIZE_DP * density
        var size = maxTextSizePx.toFloat()
        paint.textSize = size
        while (size > minSize && paint.measureText(text) > availableWidth) {
            size -= density
            paint.textSize = size
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxOf(size, minSize))
    }
}
