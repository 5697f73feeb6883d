package flipboard.gui.section.item

import androidx.recyclerview.widget.RecyclerView
import app.feed.items2.TileItemBinder
import flipboard.service.Section

/** A row of a tile carousel: the tile and the binder that fills it with an item of [section]. */
class TileViewHolder(tile: DiscoveryTile, section: Section?) : RecyclerView.ViewHolder(tile) {
    val binder = TileItemBinder(tile, section, "discovery_module_carousel")
}
