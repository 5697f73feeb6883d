/*
 * Builds styled feed-card text: extension functions wrap plain strings in spans for links,
 * typefaces, scaling and inline images, and format counts, bylines and attribution.
 * linkifySections does the linking; buildAuthorByline formats an author name and then passes it to
 * linkifySections with the item's own section links. Apart from setDrawableAtChar, which writes
 * into a TextView, each function returns a new CharSequence or String. Typefaces come from the
 * shared FlipboardManager instance, and the attribution blacklist comes from
 * ConfigRepository.config.
 */
package app.feed

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.text.style.RelativeSizeSpan as ScaleSpan
import android.util.Patterns
import android.view.View
import android.widget.TextView
import app.ext.StringFormatter
import app.model.ImageKey
import res.StringRes
import app.text.cleanOrNull
import com.flipboard.data.models.ValidSectionLink
import flipboard.model.FeedItem
import flipboard.model.toValidSectionLink
import flipboard.service.ConfigRepository
import flipboard.service.FlipboardManager
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import kotlin.math.ln
import kotlin.math.pow

/**
 * Trims whitespace around each space-separated part and joins the parts with single spaces
 */
fun CharSequence.collapseWords(): String =
        split(" ").joinToString(separator = " ", transform = CharSequence::trim)

/**
 * Replace section links and web links in the given string with spans
 */
fun CharSequence.linkifySections(
        sections: List<ValidSectionLink>?,
        linkColor: Int,
        typeface: Typeface? = null,
        includeWeakLinks: Boolean = false,
        onClick: ((ValidSectionLink) -> Unit)? = null
        ): CharSequence {
    // Spans are added to this copy, so the receiver is left unchanged.
    val ss = SpannableString.valueOf(this)
    // section links.
    val filteredSectionLinks = when (includeWeakLinks) {
        true  -> sections
        // Unless weak links are requested, only "textLink" and "author" entries are linked; a null
        // list skips section linking entirely.
        false -> sections?.filter { it.type == "textLink" || it.type == "author" }
    }
    filteredSectionLinks?.forEach { sectionLink ->
        val text = sectionLink.text?.cleanOrNull() ?: sectionLink.title?.cleanOrNull()
        // the first stored index wins, otherwise the text is searched for
        val start = text?.let { sectionLink.indices?.getOrNull(0) ?: ss.indexOf(it) } ?: -1
        // A link is skipped when it has neither usable text nor title, or when its text is not
        // found.
        if (text != null && start > -1) {
            // The span length comes from the text, not from the stored indices, so a stored start
            // combined with different text covers text.length characters from that start.
            val end = start + text.length
            if (onClick != null) {
                // A clickable span is added only when a callback is given; without one, the
                // matched text can still receive the typeface span.
                ss.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        onClick(sectionLink)
                    }

                    // Sets only the color; the default underline is not applied.
                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = linkColor
                    }
                }, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }

            if (typeface != null) {
                val typefaceSpan = TypefaceSpan(typeface)
                ss.setSpan(typefaceSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }
    }

    // and now web links.
    val m = Patterns.WEB_URL.matcher(ss)
    while (m.find()) {
        val start = m.start()
        val end = m.end()
        val span = LinkSpans.WebUrlSpan(m.group(), linkColor)
        ss.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        if (typeface != null) {
            val typefaceSpan = TypefaceSpan(typeface)
            ss.setSpan(typefaceSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
    }

    return ss
}

fun CharSequence.formatTitle(): CharSequence =
        SpannedString(SpannableStringBuilder().apply {
            // A scale of 1.0 leaves the size unchanged; with the typeface span it covers just the
            // leading "#", because start and len are both 0 on the empty builder.
            val scaleSpan = ScaleSpan(1.0f)
            var start = length
            val typefaceSpan = TypefaceSpan(FlipboardManager.instance.ratingsTypeface)
            var len = length
            append("#")
            setSpan(typefaceSpan, len, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            setSpan(scaleSpan, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            append(this@formatTitle)
        })

fun CharSequence.formatHeading(): CharSequence =
        SpannedString(SpannableStringBuilder().apply {
            // Half-size scaling and the title typeface cover only the "# " prefix, not the
            // appended heading text.
            val scaleSpan = ScaleSpan(0.5f)
            var start = length
            val typefaceSpan = TypefaceSpan(FlipboardManager.instance.titleTypeface)
            var len = length
            append("# ")
            setSpan(typefaceSpan, len, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            setSpan(scaleSpan, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            append(this@formatHeading)
        })


fun formatCount(count: Int): String =
        if (count < 1000) count.toString() else {
            // exp is the power of 1000 below count; for example, 1500 gives ln 1500 / ln 1000 ≈
            // 1.06, so exp is 1 and d is 1.5.
            val exp = (ln(count.toDouble()) / ln(1000.toDouble())).toInt()
            val d = count / 1000.0.pow(exp.toDouble())
            val format = when {
                // Whole tenths drop the decimal: 2000 gives "2k", while 1500 gives "1.5k"; values
                // of 100 or more, such as 150000 → "150k", also get no decimal.
                d >= 100 || Math.rint(10 * d) % 10 == 0.0 -> "%.0f%c"
                else                                      -> "%.1f%c"
            }
            // exp - 1 selects the suffix, so exp 1 gives 'k' and exp 2 gives 'M'.
            String.format(format, d, "kMGTPE"[exp - 1])
        }

fun FeedItem.buildAuthorByline(context: Context, linkColor: Int, typeface: Typeface? = null, onClickLambda: ((ValidSectionLink) -> Unit)? = null): CharSequence? {
    // Null when neither the author section title nor the display name survives cleanOrNull.
    return (authorSectionLink?.title ?: authorDisplayName)
            ?.cleanOrNull()
            ?.let { StringFormatter.format(context.getString(StringRes.author_name_format), it) }
            ?.let {
                // Links that cannot be converted to ValidSectionLink are dropped; weak links stay
                // excluded because includeWeakLinks keeps its false default.
                val sectionLinks = this@buildAuthorByline.sectionLinks?.mapNotNull { it.toValidSectionLink() }
                it.linkifySections(sectionLinks, linkColor, typeface, onClick = onClickLambda)
            }
}

fun List<ImageKey>.formatAuthorNames(context: Context): CharSequence? {
    val names = map(ImageKey::key)
    // For three names, n is 2, so the result is the "and others" format with the first name and 2.
    return when (size) {
        0    -> null
        1    -> StringFormatter.format(context.getString(StringRes.author_name_format), names[0])
        2    -> StringFormatter.format(context.getString(StringRes.author_pair_format), names[0], names[1])
        else -> {
            val n = size - 1
            val format = when (n) {
                1    -> StringRes.author_and_one_other_format
                else -> StringRes.author_and_others_format
            }
            StringFormatter.format(context.getString(format), names[0], n)
        }
    }

}

fun TextView.setDrawableAtChar(
        stringWithDrawable: CharSequence,
        drawableToShow: Drawable,
        placeholderChar: Char): Unit {
    // ImageSpan draws using the drawable's bounds, so they are set to its intrinsic size first.
    drawableToShow.setBounds(0, 0, drawableToShow.intrinsicWidth, drawableToShow.intrinsicHeight)
    val imageSpan = ImageSpan(drawableToShow)

    with(SpannableString(stringWithDrawable)) {
        // Only the first occurrence of the placeholder is replaced with the image.
        val index = stringWithDrawable.indexOf(placeholderChar)
        // The placeholder is replaced only when it is found.
        if (index > -1 && index < stringWithDrawable.length) {
            setSpan(imageSpan, index, index + 1, 0)
        }
        this@setDrawableAtChar.text = this
    }
}

fun String.imageAttributionDomain(): String? {
    // Null when the URL does not parse, has no top private domain, or has a domain on the
    // configured blacklist.
    return toHttpUrlOrNull()?.topPrivateDomain()?.takeIf { domain ->
        domain !in ConfigRepository.config.imageAttributionDomainBlacklist
    }
}

/**
 * Inserts '#' right before the first occurrence of [substring].
 */
fun CharSequence.prefixWithHash(substring: String): CharSequence {
    val hash = '#'
    val hashIdx = indexOf(substring)
    // The result is a plain String, so spans on the receiver are not carried over.
    val builder = StringBuilder(this)
    builder.insert(hashIdx, hash)
    return builder.toString()
}

fun FeedItem.sourceAttribution(context: Context) =
    CardTextFormatter.formatAttribution(context, authorSectionLink?.title ?: sourceDomain, authorDisplayName)

/** The span helpers under one name, for callers that reach them through it. */
object FeedTextSpans {
    fun formatHeading(text: CharSequence): CharSequence = text.formatHeading()
}
