/*
 * Swaps a button's label for a spinning drawable and a progress text in showProgress, and puts the
 * saved label back in hideProgress. The two share the drawable field, which is null whenever no
 * progress is showing.
 */
package flipboard.gui

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import androidx.swiperefreshlayout.widget.CircularProgressDrawable

/**
 * A button that can show work in progress: a spinner beside a progress label, during which it
 * takes no clicks. Hiding the progress brings back its own label.
 */
class IconButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.buttonStyle,
) : AppCompatButton(context, attrs, defStyleAttr) {

    private var labelBeforeProgress: CharSequence? = null
    private var progressDrawable: CircularProgressDrawable? = null

    fun setBackgroundTintColor(color: Int) {
        backgroundTintList = ColorStateList.valueOf(color)
    }

    fun showProgress(text: CharSequence) {
        // Only the first call saves the label, so repeated calls keep the original label rather
        // than an earlier progress text.
        if (progressDrawable == null) {
            labelBeforeProgress = this.text
        }
        val drawable = progressDrawable ?: CircularProgressDrawable(context).apply {
            setStyle(CircularProgressDrawable.DEFAULT)
            // The bounds are 1.2 times the text size, so 40px text gives a 48px spinner. They must
            // be set here because setCompoundDrawables draws the drawable at the bounds it already
            // has.
            val size = (textSize * 1.2f).toInt()
            setBounds(0, 0, size, size)
            // With this callback set, and verifyDrawable accepting this drawable, each animation
            // frame redraws the button.
            callback = this@IconButton
        }
        drawable.setColorSchemeColors(currentTextColor)
        progressDrawable = drawable
        setCompoundDrawables(drawable, null, null, null)
        drawable.start()
        this.text = text
        isClickable = false
    }

    fun hideProgress() {
        val drawable = progressDrawable ?: return
        drawable.stop()
        progressDrawable = null
        setCompoundDrawables(null, null, null, null)
        text = labelBeforeProgress
        labelBeforeProgress = null
        isClickable = true
    }

    override fun verifyDrawable(who: android.graphics.drawable.Drawable): Boolean =
        who === progressDrawable || super.verifyDrawable(who)
}
