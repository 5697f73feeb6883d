/*
 * Builds card text from localized resources: bylines with an optional clickable section link, book
 * and chapter attributions, a read-more line with the brand typeface on the app title, and a dated
 * greeting. Each helper reads its strings through the Context passed in, and formatGreeting also
 * reads the device clock, time zone and locale.
 */
package app.feed

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import com.flipboard.data.models.ValidSectionLink
import flipboard.service.FlipboardManager
import res.StringRes
import text.normalize
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Formatting helpers for common card text patterns.
 */
object CardTextFormatter {

    fun formatByline(
        context: Context,
        sectionLink: ValidSectionLink?,
        authorName: String?,
        sourceDomain: String?,
        linkColor: Int,
        typeface: Typeface?,
        isYoutubeItem: Boolean,
        youtubeChannelDomain: String?,
        onClickLink: (ValidSectionLink) -> Unit,
    ): CharSequence {
        // YouTube items ignore sectionLink, authorName and sourceDomain, and trim strips any
        // leading or trailing whitespace from the formatted result.
        return if (isYoutubeItem) {
            context.getString(
                StringRes.youtube_byline_format,
                youtubeChannelDomain ?: "",
                context.getString(StringRes.youtube)
            ).trim()
        } else {
            // Null parts are dropped before joining, so an author alone gives just the author, and
            // both null give an empty string with no separator.
            val byLinePieces = listOfNotNull(authorName, sourceDomain)
                .joinToString(context.getString(StringRes.dot_separator))
            if (sectionLink == null) {
                byLinePieces
            } else {
                byLinePieces.linkifySections(
                    listOf(sectionLink),
                    linkColor = linkColor,
                    typeface = typeface,
                    onClick = onClickLink,
                )
            }
        }
    }

    /**
     * Joins two normalized strings with the dot separator and normalizes the result.
     */
    fun formatAttribution(
        context: Context,
        bookName: String?,
        chapterTitle: String?,
    ): String {
        // A set removes duplicates, so a chapter titled the same as its book appears once instead
        // of twice around the separator.
        val normalized = setOfNotNull(bookName?.normalize(), chapterTitle?.normalize())
        return normalized.joinToString(context.getString(StringRes.dot_separator)).normalize()
    }

    fun buildReadMoreText(context: Context): CharSequence {
        val fullText = context.getString(StringRes.read_more_on_flipboard)
        val linkText = context.getString(StringRes.flipboard_app_title)
        val spannable = SpannableString.valueOf(fullText)
        // Only the first case-insensitive match is styled; if the localized sentence lacks the
        // title text, it is returned unstyled.
        val start = spannable.indexOf(linkText, ignoreCase = true)
        if (start != -1) {
            spannable.setSpan(
                TypefaceSpan(FlipboardManager.instance.brandTypeface),
                start,
                start + linkText.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        return spannable
    }

    /**
     * Builds a time-of-day greeting followed by the current date on a new line.
     */
    fun formatGreeting(context: Context): String {
        val calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault())
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        // Hours 4 to 11 are morning and 12 to 18 afternoon; everything else, including 0 to 3 at
        // night, falls to evening, so hour 3 gives the evening greeting.
        val timeOfDay = when (hour) {
            in 4 until 12 -> StringRes.good_morning
            in 12 until 19 -> StringRes.good_afternoon
            else -> StringRes.good_evening
        }
        val greeting = context.resources.getString(timeOfDay)
        return greeting + "\n" + calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) +
            " " + calendar.get(Calendar.DAY_OF_MONTH) + ", " + calendar.get(Calendar.YEAR)
    }
}
