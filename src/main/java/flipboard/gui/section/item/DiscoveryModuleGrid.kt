/*
 * Shows a titled grid of four fixed tile views and fills them from the first children of a feed
 * item. The four tiles are found once at construction. Each bind hides them all, then shows and
 * binds one tile per available child, so a rebind with fewer children leaves the extra tiles
 * hidden.
 */
package flipboard.gui.section.item

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.feed.items2.TileItemBinder
import res.R
import app.ext.setTextOrHide

class DiscoveryModuleGrid @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseSectionItemView(context, attrs, defStyleAttr) {
    private val itemView: View
    private val titleView: TextView
    private val tiles: List<DiscoveryTile>

    init {
        itemView = LayoutInflater.from(context).inflate(R.layout.discovery_module_grid, this)
        titleView = itemView.findViewById(R.id.discovery_module_grid_title)
        tiles = listOf(
            itemView.findViewById<DiscoveryTile>(R.id.discovery_module_grid_tile_one),
            itemView.findViewById<DiscoveryTile>(R.id.discovery_module_grid_tile_two),
            itemView.findViewById<DiscoveryTile>(R.id.discovery_module_grid_tile_three),
            itemView.findViewById<DiscoveryTile>(R.id.discovery_module_grid_tile_four)
        )
    }

    override fun bindContent() {
        titleView.setTextOrHide(item.title)

        // zip stops at the shorter list. Items past the fourth are ignored, and tiles with no
        // matching item are hidden. Null items binds no tile.
        tiles.forEach { it.visibility = View.INVISIBLE }
        // With two children, tiles one and two are bound, and tiles three and four stay INVISIBLE.
        // They keep their space in the layout, so the grid does not shift.
        feedItem.items?.let { tileItems ->
            tileItems.zip(tiles)
                .forEach { (tileItem, tile) ->
                    tile.visibility = View.VISIBLE
                    // Each bind creates a new binder per tile, tagged with the grid's source name.
                    TileItemBinder(
                        tile,
                        section,
                        "discovery_module_grid"
                    ).bind(tileItem)
                }
        }
    }
}
