/*
 * Converts network item data and section commentary models into the app's Commentary model.
 * toCommentary copies an item field by field, mapping nested replies by calling itself and handing
 * images and links to ImageMapper and SectionLinkMapper; map fills only the six fields a section
 * commentary supplies.
 */
package data.mapper

import com.flipboard.data.models.Commentary
import com.flipboard.networking.flap.response.Item

object CommentaryMapper {
    fun toCommentary(item: Item): Commentary {
       // Replies are mapped recursively to any depth, and a null reply list stays null. Links that
       // SectionLinkMapper rejects are dropped rather than kept as nulls.
       return Commentary(
           flapAssetId = item.flapAssetId,
           title = item.title,
           subtitle = item.subtitle,
           date = item.date,
           authorProfileUrl = item.authorProfileUrl,
           authorName = item.authorName,
           authorPhotoUrl = item.authorPhotoUrl,
           authorImage = item.authorImage?.let { ImageMapper.toValidImage(it) },
           likeCount = item.likeCount,
           replies = item.replies?.map { item ->  toCommentary(item) },
           body = item.body,
           links = item.links?.mapNotNull { linkObject -> SectionLinkMapper.toValidSectionLink(linkObject) },
           relativeTime = item.relativeTime,
           liked = item.liked,
           banned = item.banned,
           authorId = item.authorId
       )
    }

    /** A commentary entry as the server sent it with a section (a magazine's contributor). */
    fun map(commentary: flipboard.model.Commentary): Commentary {
        // Any Commentary parameter not named here takes its constructor default.
        return Commentary(
            flapAssetId = commentary.id,
            date = commentary.dateCreated,
            authorName = commentary.authorDisplayName,
            authorPhotoUrl = commentary.authorImage?.getSmallestAvailableUrl(),
            body = commentary.text,
            authorId = commentary.userid
        )
    }
}
