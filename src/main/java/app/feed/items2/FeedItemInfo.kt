/*
 * Derives the display fields of a feed card from whichever item subtype it wraps, with every field
 * resolved once when the object is built except the two lazy flags. Each field handles its own set
 * of subtypes, and any other subtype leaves that field null.
 */
package app.feed.items2

import android.text.format.DateUtils
import app.ext.nullIfBlank
import app.feed.formatHeading
import app.feed.items.Author2
import app.feed.items.AlbumItem
import app.feed.items.AudioItem
import app.feed.items.BaseItem
import app.feed.items.ImageItem
import app.feed.items.PostItem
import app.feed.items.ProfileFeedItem
import app.feed.items.SectionItem
import app.feed.items.StatusItem
import app.feed.items.YoutubeVideoItem
import flipboard.model.FeedItem

class FeedItemInfo(val item: BaseItem<FeedItem>) {
    /* Items with several images use the one with the largest area. */
    val image = when (item) {
        is PostItem -> item.images?.maxByOrNull { it.width * it.height }
        is AudioItem -> item.image
        is ProfileFeedItem -> item.image
        is AlbumItem -> item.images.maxByOrNull { it.width * it.height }
        is ImageItem -> item.image
        is SectionItem -> item.image
        else -> null
    }

    /**
     * Only profile feed items count as timed, and only they supply an elapsed time.
     */
    val isTimed = item is ProfileFeedItem

    /**
     * The duration is converted to Long and passed to formatElapsedTime, which reads it as
     * seconds; a missing duration leaves this null.
     */
    val elapsedTime =
        (item as? ProfileFeedItem)?.duration?.toLong()?.let(DateUtils::formatElapsedTime)

    val subtitle = when (item) {
        is PostItem -> item.title
        is AudioItem -> listOf(item.subtitle, item.name).joinToString(" - ")
        is ProfileFeedItem -> item.subtitle
        is AlbumItem -> item.title
        is ImageItem -> item.caption
        is StatusItem -> item.text
        is SectionItem -> if (item.imageAttribution == "topic") {
            // Topic sections, marked by an image attribution of "topic", get their title
            // reformatted as a heading.
            item.title.formatHeading()
        } else {
            item.title
        }

        else -> null
    }

    val sectionLink = (item as? Author2)?.authorSectionLink

    val heroImage = (item as? SectionItem)?.authorImage

    /**
     * For types other than the two authored ones, the label falls back from the author section
     * title to the cover URL, and blank values count as missing.
     */
    val label = when (item) {
        is SectionItem -> item.authorDisplayName
        is YoutubeVideoItem -> item.authorDisplayName
        else -> sectionLink?.title?.nullIfBlank() ?: item.coverUrl?.nullIfBlank()
    }

    /**
     * Computed on first access and then cached, like isFeatured below.
     */
    val isHighPriority by lazy {
        item.core.contentQuality == "high"
    }

    val isFeatured by lazy {
        (item as? SectionItem)?.highlighted == true
    }
}
