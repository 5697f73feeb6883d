/*
 * Binds an AdItem into the inflated ad layout, either showing its title or, for a "no-ad" slot,
 * collapsing the view. The bound item is kept so that the click listener, set once in init, and
 * AdCoordinator's gap decoration can both read it. Each bind of a real ad passes the item to
 * AdCoordinator.onAdShown.
 */
package app.feed.items2

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.R
import app.ext.setTextOrHide
import flipboard.service.ActivityTracker
import flipboard.service.Section

/**
 * Shows an ad card: a "Sponsored" label and the promoted item's title. A tap reports the click and
 * opens the ad's target. A "no-ad" slot is drawn empty.
 */
class AdViewHolder(parent: ViewGroup, private val coordinator: AdCoordinator) :
    BaseViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.section_feed_ad, parent, false)) {
    private val titleView: TextView = itemView.findViewById<TextView>(R.id.section_feed_ad_title)!!
    private var adItem: AdItem? = null

    /**
     * With nothing bound yet, the holder counts as an empty slot, so AdCoordinator's decoration
     * adds no gap around it.
     */
    val isEmptySlot: Boolean get() = adItem?.isEmptySlot ?: true

    init {
        itemView.setOnClickListener { v -> adItem?.let { onClick(it, v) } }
    }

    override fun bind(packageItem: ItemLayoutConfig, section: Section) {
        packageItem as AdItem
        adItem = packageItem
        if (packageItem.isEmptySlot) {
            itemView.visibility = View.GONE
            // Holders are reused, so a later bind of a real ad must restore both visibility and
            // the WRAP_CONTENT height, as the steps below do.
            itemView.layoutParams = itemView.layoutParams.apply { height = 0 }
            return
        }
        itemView.visibility = View.VISIBLE
        itemView.layoutParams = itemView.layoutParams.apply { height = ViewGroup.LayoutParams.WRAP_CONTENT }
        titleView.setTextOrHide(packageItem.adHolder.ad.item?.title)
        // This runs on every bind; the coordinator logs the impression only while the ad's
        // impressionLogged is false.
        coordinator.onAdShown(packageItem)
    }

    private fun onClick(item: AdItem, view: View) {
        val ad = item.adHolder.ad
        ActivityTracker.trackAdClick(ad.click_value, ad.click_tracking_urls, ad, false)
        // The click is tracked before the target is looked up, so it is reported even when neither
        // the first asset's click_url nor the item's sourceURL exists and nothing opens.
        val target = ad.assets?.firstOrNull()?.click_url ?: ad.item?.sourceURL ?: return
        view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(target)))
    }
}
