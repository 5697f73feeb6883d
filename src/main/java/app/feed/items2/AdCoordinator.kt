package app.feed.items2

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.R
import flipboard.service.FLAdManager

/**
 * Decides where an ad goes in a feed and builds its card: an ad goes right after the last position
 * the user has scrolled to, and only where the list has an item to follow. Ad cards are set apart
 * from their neighbours by a gap above and below.
 */
class AdCoordinator(context: Context, private val adManager: FLAdManager) {
    private val gap = context.resources.getDimensionPixelSize(R.dimen.section_feed_ad_gap)

    val itemDecoration: RecyclerView.ItemDecoration = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val holder = parent.getChildViewHolder(view)
            if (holder is AdViewHolder && !holder.isEmptySlot) {
                outRect.top = gap
                outRect.bottom = gap
            }
        }
    }

    /** The list position for [ad] in a list of [size] cards, or null while there is no room past [lastPlacedIndex]. */
    fun positionFor(ad: FLAdManager.AdHolder, size: Int, lastPlacedIndex: Int): Int? {
        val position = lastPlacedIndex + 1
        return if (position in 1 until size) position else null
    }

    fun createItem(ad: FLAdManager.AdHolder, adWidth: Int): ItemLayoutConfig = AdItem(ad, adWidth)

    /** Reports the ad as seen the first time its card is shown. */
    fun onAdShown(item: AdItem) {
        val ad = item.adHolder.ad
        if (!ad.impressionLogged && !item.isEmptySlot) {
            adManager.trackImpression(ad, ad.impression_tracking_urls, FLAdManager.ImpressionEvent.IMPRESSION)
        }
    }
}
