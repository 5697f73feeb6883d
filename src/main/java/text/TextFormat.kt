package text

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.RelativeSizeSpan

/**
 * Formats a tag title for display: a leading "#" is drawn smaller than the words after it, the
 * same way headings draw their "#" prefix.
 */
fun formatText(text: CharSequence): CharSequence {
    if (!text.startsWith("#")) {
        return text
    }
    return SpannedString(SpannableStringBuilder(text).apply {
        setSpan(RelativeSizeSpan(0.75f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    })
}
