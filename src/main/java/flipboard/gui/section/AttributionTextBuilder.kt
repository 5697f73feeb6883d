package flipboard.gui.section

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import flipboard.model.FeedItem
import flipboard.service.Section
import timeutil.getCommentaryDate

/** The attribution line of a feed item: "Publisher • Author • 3h". */
object AttributionTextBuilder {
    /**
     * Joins the chosen parts that the item has. The publisher is left out inside the publisher's
     * own section. The whole line is drawn in color.
     */
    @JvmStatic
    fun build(
        context: Context,
        section: Section?,
        item: FeedItem?,
        color: Int,
        showPublisher: Boolean,
        showAuthor: Boolean,
        showTime: Boolean,
    ): CharSequence {
        if (item == null) return ""
        val parts = ArrayList<String>(3)
        if (showPublisher) {
            val publisher = item.section?.title ?: item.sourceDomain
            if (!publisher.isNullOrEmpty() && publisher != section?.title) parts += publisher
        }
        if (showAuthor) {
            val author = item.authorDisplayName
            if (!author.isNullOrEmpty() && author !in parts) parts += author
        }
        if (showTime) {
            item.dateCreated?.takeIf { it > 0 }?.let { parts += getCommentaryDate(it, context, true) }
        }
        val text = SpannableString(parts.joinToString(" \u2022 "))
        text.setSpan(ForegroundColorSpan(color), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return text
    }
}
