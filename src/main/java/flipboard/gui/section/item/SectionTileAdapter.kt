/*
 * Lists feed items as tiles, using FeedItem's diff callback to work out changes between submitted
 * lists. The tile type given at construction decides the tile view for every holder, and each
 * holder gets the same section; binding an item is left to the holder's binder.
 */
package flipboard.gui.section.item

import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import flipboard.model.FeedItem
import flipboard.service.Section

class SectionTileAdapter(
  private val adapterTileType: TileType,
  private val section: Section?
) : ListAdapter<FeedItem, TileViewHolder>(FeedItem.diffUtilItemCallback) {
    override fun onBindViewHolder(holder: TileViewHolder, position: Int) {
        holder.binder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TileViewHolder {
       // viewType is ignored, so every row in one adapter gets the same tile class.
       val tile = when (adapterTileType) {
           TileType.STANDARD_SQUARE -> StandardSquareTile(parent.context)
           TileType.TALL            -> TallTile(parent.context)
       }
       return TileViewHolder(
           tile,
           section
       )
    }
}
