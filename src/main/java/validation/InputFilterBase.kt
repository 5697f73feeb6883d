package validation

import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.Spanned

/**
 * An input filter that accepts or refuses a whole edit: [accept] sees the text as it would be after
 * the edit, and a refused edit leaves the text unchanged. [errorMessage] says why text is refused.
 */
abstract class InputFilterBase(val errorMessage: String) : InputFilter {

    /**
     * Whether [dest], the text after the edit, is accepted. [inBounds] is true when the edit
     * replaces characters already in the text rather than only inserting.
     */
    abstract fun accept(dest: CharSequence, inBounds: Boolean): Boolean

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = SpannableStringBuilder(dest).replace(dstart, dend, source, start, end)
        return if (accept(result, dstart < dend)) null else dest.subSequence(dstart, dend)
    }
}
