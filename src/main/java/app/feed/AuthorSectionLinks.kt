/*
 * Turns a feed item's author into a tappable section link, or null when the item identifies no
 * author.
 */
package app.feed

import com.flipboard.data.models.ValidSectionLink
import flipboard.model.FeedItem
import flipboard.model.toValidImage
import flipboard.service.Section

object AuthorSectionLinks {
    private fun getAuthorSectionKey(item: FeedItem): String? {
        val authorUsername = item.authorUsername
        val userid = item.userid
        // A username takes precedence over a user id, so an item carrying both links to the
        // username section.
        return when {
            authorUsername != null -> Section.forUsername(authorUsername)
            userid != null -> Section.forUserId(userid)
            else -> null
        }
    }

    fun toAuthorSectionLink(item: FeedItem): ValidSectionLink? {
        // Without an author key the item gets no link at all.
        val authorKey = getAuthorSectionKey(item) ?: return null
        return ValidSectionLink(
            authorKey,
            "author",
            item.feedType,
            item.title,
            item.description,
            item.authorImage?.toValidImage(),
            service = item.service,
            isPrivate = item._private,
            authorDisplayName = item.authorDisplayName
        )
    }
}
