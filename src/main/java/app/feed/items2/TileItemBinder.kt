package app.feed.items2

import android.view.View
import app.ext.setTextOrHide
import app.feed.ImageManager
import app.feed.getActivity
import flipboard.gui.section.ItemOpener
import flipboard.gui.section.item.DiscoveryTile
import flipboard.model.FeedItem
import flipboard.model.toValidItem
import flipboard.service.Section

/**
 * Fills a [DiscoveryTile] with a feed item: its image, its title, its author and source as the
 * two subtitle lines. A tap opens the item in [section], counted under [navFrom].
 */
class TileItemBinder(
    private val tile: DiscoveryTile,
    private val section: Section?,
    private val navFrom: String
) {
    fun bind(item: FeedItem) {
        tile.titleView?.setTextOrHide(item.title)
        tile.primarySubTitleView?.setTextOrHide(item.authorDisplayName)
        tile.secondarySubTitleView?.setTextOrHide(item.sourceDomain?.takeIf { it != item.authorDisplayName })

        tile.imageView?.let { imageView ->
            val image = item.availableImage
            if (image != null) {
                imageView.visibility = View.VISIBLE
                ImageManager.create(tile.context).withImage(image).into(imageView)
            } else {
                imageView.visibility = View.GONE
            }
        }

        // Without a section or a known item type the tile is shown but does not open.
        val validItem = item.toValidItem()
        val openSection = section
        if (validItem == null || openSection == null) {
            tile.setOnClickListener(null)
            tile.isClickable = false
            return
        }
        tile.setOnClickListener { view ->
            ItemOpener.openItem(
                validItem,
                openSection,
                activity = view.getActivity(),
                openInPlace = false,
                itemView = view,
                navFrom = navFrom
            )
        }
    }
}
