/*
 * Pairs an inflated view with its data; the feed-item case also carries the FeedItem it shows.
 */
package flipboard.gui.section

import android.view.View
import flipboard.model.FeedItem

sealed class ItemViewHolder(val view: View) {

    class FeedItemViewHolder(
        val item: FeedItem,
        itemView: View,
    ) : ItemViewHolder(itemView)
}
