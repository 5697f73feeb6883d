/*
 * Shows an ad's creative image with the promoted item's title, and turns a tap anywhere on the
 * view into a click report followed by opening the creative's click URL. bindAd and bind each fill
 * their own child view. The children are looked up lazily on first use, so the layout must already
 * hold them.
 */
package flipboard.gui.section.item

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.feed.ImageManager
import flipboard.model.FeedItem
import flipboard.model.Image
import flipboard.service.ActivityTracker
import flipboard.service.Section
import res.R

/**
 * An ad's page: its creative ([bindAd]) with the title of the item it promotes ([bind]). A tap
 * reports the click and opens the creative's click address.
 */
class AdItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val imageView by lazy { findViewById<ImageView>(R.id.ad_item_image) }
    private val titleView by lazy { findViewById<TextView>(R.id.ad_item_title) }

    @Suppress("UNUSED_PARAMETER")
    fun bindAd(section: Section, adInfo: ActivityTracker.AdInfo) {
        val ad = adInfo.ad
        val asset = adInfo.asset
        // With no asset or no URL, a null image is passed to the loader.
        ImageManager.create(context).withImage(asset?.url?.let { url -> Image().apply { largeURL = url } }).into(imageView)
        setOnClickListener {
            ActivityTracker.trackAdClick(ad?.click_value, ad?.click_tracking_urls, ad, false)
            // The new-task flag lets the start work when the view's context is not an activity.
            asset?.click_url?.let { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
        }
    }

    @Suppress("UNUSED_PARAMETER")
    fun bind(parentSection: Section?, section: Section, item: FeedItem?) {
        titleView.text = item?.title
        // A null or empty title hides the row so it takes no space.
        titleView.visibility = if (item?.title.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
