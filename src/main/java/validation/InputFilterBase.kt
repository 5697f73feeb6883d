package validation

import android.text.InputFilter
import android.text.Spanned

/**
 * An input filter that accepts or refuses the text an edit would produce as a whole.
 * [message] says why text is refused. [validate] gets the resulting text and whether the edit
 * ends at the end of the text.
 */
abstract class InputFilterBase(val message: String) : InputFilter {

    abstract fun validate(text: CharSequence, isLast: Boolean): Boolean

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = StringBuilder(dest).replace(dstart, dend, source.subSequence(start, end).toString())
        // null keeps the edit as typed; an empty replacement drops it.
        return if (validate(result, dend == dest.length)) null else ""
    }
}
