/*
 * Turns a post, audio, profile or album cell into display state: title, author, section link, slug
 * and up to three images. The images are computed first and their first entry feeds
 * ItemStateFactory.resolveSize. The resolved size picks the view type, and FullPage marks the
 * state as full page. Any other cell type throws through error.
 */
package app.feed.items2

import app.ext.nullIfBlank
import app.ext.nullIfEmpty
import app.feed.items.AlbumItem
import app.feed.items.AudioItem
import app.feed.items.BaseItem
import app.feed.items.BaseItem.ItemSize
import app.feed.items.PostItem
import app.feed.items.ProfileFeedItem
import com.flipboard.data.models.ValidImage
import com.flipboard.data.models.ValidSectionLink
import flipboard.model.FeedItem

class FeedItemViewModel(
    cell: BaseItem<FeedItem>,
    size: ItemSize,
    val widthHint: Int?,
    selected: Boolean,
    index: Int,
    count: Int,
    val images: List<ValidImage>? = buildImages(cell),
    itemSize: ItemSize = ItemStateFactory.resolveSize(cell, images?.firstOrNull(), size, index, count)
) : ItemState<BaseItem<FeedItem>>(toImageSize(itemSize), cell, selected, itemSize == ItemSize.FullPage) {

    override var isSelected = false
    /**
     * Audio titles join subtitle and name; for example, "Show" and "Ep 3" become "Show - Ep 3".
     */
    val title: String? = when (cell) {
        is PostItem -> cell.title
        is AudioItem -> listOf(cell.subtitle, cell.name).joinToString(" - ")
        is ProfileFeedItem -> cell.title
        is AlbumItem -> cell.title
        else -> error("Invalid item type for ${FeedItemViewModel::class.java.simpleName}")
    }

    val author: String? = when (cell) {
        is PostItem -> cell.subtitle
        is AudioItem -> cell.attribution
        is ProfileFeedItem -> null
        is AlbumItem -> cell.description
        else -> error("Invalid item type for ${FeedItemViewModel::class.java.simpleName}")
    }

    val isHighRes = cell.core.contentQuality == "high"

    val sectionLink: ValidSectionLink? = when (cell) {
        is PostItem -> cell.sectionLink
        is AudioItem -> cell.authorSectionLink
        is ProfileFeedItem -> cell.sectionLink
        is AlbumItem -> cell.authorSectionLink
        else -> error("Invalid item type for ${FeedItemViewModel::class.java.simpleName}")
    }

    /**
     * Prefers a non-blank section link title, then a non-blank cover URL, and is otherwise null.
     */
    val slug = (sectionLink?.title?.nullIfBlank() ?: cell.coverUrl?.nullIfBlank())

    companion object {
        // An empty post image list becomes null, and icon-only profile images are dropped. Album
        // lists are trimmed to three without a null check for emptiness.
        private fun buildImages(item: BaseItem<FeedItem>): List<ValidImage>? = when (item) {
            is PostItem -> item.images?.take(3)?.nullIfEmpty()
            is AudioItem -> item.image?.let { listOf(it) }
            is ProfileFeedItem -> item.image?.takeUnless { it.isIcon }?.let { listOf(it) }
            is AlbumItem -> item.images.take(3)
            else -> error("Invalid item type for ${FeedItemViewModel::class.java.simpleName}")
        }

        // Any size outside the four listed ones throws.
        fun toImageSize(size: ItemSize) = when (size) {
            ItemSize.Small -> ViewType.ITEM_POST_SMALL
            ItemSize.Medium -> ViewType.ITEM_POST_MEDIUM
            ItemSize.Large -> ViewType.ITEM_POST_LARGE
            ItemSize.FullPage -> ViewType.ITEM_POST_FULL_PAGE
            else -> error("Undefined size not handled!")
        }

    }
}
