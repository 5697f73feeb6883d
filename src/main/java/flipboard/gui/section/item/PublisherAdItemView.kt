/*
 * A feed card that wraps an Ad Manager banner view and, when the board setting allows it, an
 * overflow menu button. The creator must assign publisherAdView before bind or any measure, layout
 * or visibility call, since the field is lateinit and this class never sets it. bind adds the ad
 * view once. onMeasure sizes it either to its ad size or to all the space offered when full bleed,
 * and onLayout centers it with the overflow button at the bottom end. Visibility changes go to the
 * AdImpressionTracker and pause or resume the ad, while the impression and view-duration reports
 * send the feed item's tracking URLs through ActivityTracker.
 */
package flipboard.gui.section.item

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.isVisible
import app.R
import app.ext.DimensionUtils
import app.ext.getColorCompat
import app.ext.isDarkMode
import app.feed.AdImpressionTracker
import interfaces.ItemBindable
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.admanager.AdManagerAdView
import flipboard.activities.FlipboardActivity
import flipboard.gui.FeedItemLayout
import flipboard.gui.board.BoardHelpers
import flipboard.model.FeedItem
import flipboard.service.ActivityTracker
import flipboard.service.FlipboardManager
import flipboard.service.Section

/**
 * Custom publisher ad item card view
 */
@SuppressLint("ViewConstructor")
class PublisherAdItemView(context: Context) : FeedItemLayout(context), FeedCardView, ItemBindable,
        AdImpressionTracker.AdImpressionListener {

    lateinit var publisherAdView: AdManagerAdView
    private lateinit var feedItem: FeedItem
    /**
     * Keeps publisherAdView from being added twice. After the first bind, later binds are ignored,
     * so feedItem and the click listener keep the first item.
     */
    private var bound = false
    /**
     * Passed through to every tracking call this card makes.
     */
    var fromBriefing = false
    var fullBleed = false
    /**
     * Last ad size in pixels, so setAdSizes is only called when the size actually changes.
     */
    private var measuredWidth = 0
    private var measuredHeight = 0
    /**
     * When true at attach time the card is hidden, and it only becomes visible again through
     * setVisibleToUser(true).
     */
    var flipping = false
    private val adTracker = AdImpressionTracker(this)

    private val overflowButton = ImageView(context)
    /**
     * Read once at construction, so a later settings change does not add or remove the button on
     * existing cards.
     */
    private val overflowEnabled = BoardHelpers.isOverflowMenuEnabled()

    init {
        val iconSize = resources.getDimensionPixelSize(R.dimen.item_overflow_padding)
        val activity = FlipboardManager.instance.currentActivity
        // The tint follows the dark mode of the current activity at construction time; with no
        // current activity the light tint is used.
        val iconTint = if (activity != null && activity.isDarkMode()) {
            R.color.overflow_icon_dark
        } else {
            R.color.overflow_icon_light
        }
        // add overflow button
        if (overflowEnabled) {
            overflowButton.apply {
                setImageResource(R.drawable.ic_overflow)
                layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setPadding(iconSize, iconSize, iconSize, iconSize)
                imageTintList = ColorStateList.valueOf(context.getColorCompat(iconTint))
                // ImageView has no addView, so inside apply this call resolves to the card's
                // addView with the button as the child.
                addView(this)
            }
        }
    }

    /**
     * Opens the menu only when the parent view's context is a FlipboardActivity; otherwise the
     * click does nothing.
     */
    private fun showItemMenu(itemView: PublisherAdItemView, section: Section?, item: FeedItem, view: View) {
        (itemView.parent as? View)?.context?.let { context ->
            if (context is FlipboardActivity) {
                BoardHelpers.showOverflowMenu(context, section, item, itemView)
            }
        }
    }

    /**
     * The tracker learns about every change. Becoming active also forces the card visible, which
     * undoes the hiding done while flipping. The result is always the flag passed in.
     */
    override fun setVisibleToUser(active: Boolean): Boolean {
        adTracker.onActiveChanged(active)
        if (active) {
            visibility = View.VISIBLE
            publisherAdView.resume()
        } else {
            publisherAdView.pause()
        }
        return active
    }

    /**
     * Sends the viewed-time report only when the item has viewed tracking URLs.
     */
    override fun reportViewed(impressionTimeMs: Long) {
        val impressionTrackingUrls = feedItem.adMetricValues?.viewed
        if (impressionTrackingUrls != null) {
            ActivityTracker.trackViewDuration(impressionTrackingUrls, impressionTimeMs, null, null, fromBriefing)
        }
    }

    override fun bind(mainSection: Section?, menuSection: Section, item: FeedItem) {
        if (bound) {
            return
        }
        if (item == null) {
            return
        }

        feedItem = item
        // Fixed per item, and only set on the first bind, because later binds return early.
        fullBleed = item.isMraidFullBleed

        val margin = resources.getDimensionPixelSize(R.dimen.ad_item_vertical_margin)
        // Width wraps, and the height is the ad size's height converted from dp to pixels, or 0
        // when the ad has no size yet.
        val lp = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DimensionUtils.dpToPx(publisherAdView.adSize?.height?.toFloat() ?: 0f, context))
        // The same vertical margin goes above and below, and the horizontal margins stay at the
        // new params' defaults.
        lp.setMargins(lp.leftMargin, margin, lp.rightMargin, margin)
        publisherAdView.layoutParams = lp
        addView(publisherAdView)

        // add overflow button click listener
        overflowButton.setOnClickListener { showItemMenu(this, menuSection, item, it) }

        bound = true
    }

    override fun getView(): PublisherAdItemView = this

    override val item: FeedItem get() {
        return feedItem
    }

    /**
     * Reports an impression only for items that carry a flint ad, using that ad's impression URLs.
     */
    override fun reportImpression() {
        val flintAd = feedItem.flintAd
        if (flintAd != null) {
            ActivityTracker.trackAdEvent(flintAd.impressionValue, ActivityTracker.AdEventType.IMPRESSION, flintAd.impression_tracking_urls, fromBriefing, flintAd, null)
        }
    }

    override fun supportsFullBleed(): Boolean {
        return fullBleed
    }

    override fun onAttachedToWindow() {
        // hide while flipping
        if (flipping) {
            visibility = View.GONE
        }
        val context = (parent as? View)?.context
        // Uses the same FlipboardActivity check as showItemMenu, so the button is only shown where
        // a click could open the menu.
        overflowButton.isVisible = overflowEnabled && context is FlipboardActivity

        super.onAttachedToWindow()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val paddingLeft = paddingLeft
        val paddingTop = paddingTop
        val width = right - left - paddingRight
        val height = bottom - top - paddingBottom

        // Centers the ad in the area between the paddings. For example, with a 400px-wide card,
        // 20px padding on each side and a 300px ad: width = 380 and viewLeft = 20 + (380 - 20 -
        // 300) / 2 = 50, so the ad spans 50 to 350.
        var viewLeft = paddingLeft + (width - paddingLeft - FeedItemLayout.widthOf(publisherAdView)) / 2
        var viewTop = paddingTop + (height - paddingTop - FeedItemLayout.heightOf(publisherAdView))  / 2
        FeedItemLayout.layoutStart(publisherAdView, viewLeft, viewTop, viewTop + FeedItemLayout.heightOf(publisherAdView), Gravity.TOP, false)

        // manually position the overflow button at the bottom
        viewTop = height
        viewLeft = paddingLeft
        // The button's bottom edge sits on the padded bottom, and its end edge sits at the padded
        // right.
        FeedItemLayout.layoutEnd(overflowButton, width, viewTop - FeedItemLayout.heightOf(overflowButton), viewTop, Gravity.BOTTOM, false)
    }

    /**
     * super is skipped because setMeasuredDimension is called at the end, which is all a View's
     * onMeasure must do.
     */
    @SuppressLint("MissingSuperCall")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val dWidth = publisherAdView.adSize?.width?.toFloat() ?: 0f
        val dHeight = publisherAdView.adSize?.height?.toFloat() ?: 0f
        // Without full bleed, the ad keeps its own size converted from dp, and a null ad size
        // measures as 0. With full bleed it takes the whole size offered, and the new size is
        // converted back to dp and sent to the ad view as its only ad size.
        val vWidth = if (fullBleed) View.MeasureSpec.getSize(widthMeasureSpec) else DimensionUtils.dpToPx(dWidth, context)
        val vHeight = if (fullBleed) View.MeasureSpec.getSize(heightMeasureSpec) else DimensionUtils.dpToPx(dHeight, context)
        if (vWidth != measuredWidth || vHeight != measuredHeight) {
            measuredWidth = vWidth
            measuredHeight = vHeight
            if (fullBleed) {
                publisherAdView.setAdSizes(AdSize(DimensionUtils.pxToDp(measuredWidth, context), DimensionUtils.pxToDp(measuredHeight, context)))
            }
        }
        publisherAdView.measure(
                View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(measuredHeight, View.MeasureSpec.EXACTLY)
        )

        // When the parent puts no limit on height, the card wraps the ad plus vertical padding.
        // Otherwise it takes the offered height. The width is always the offered width.
        val vHeightMeasured = if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED) {
            paddingTop + FeedItemLayout.heightOf(publisherAdView) + paddingBottom
        } else {
            View.MeasureSpec.getSize(heightMeasureSpec)
        }

        measureItem(overflowButton, widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), vHeightMeasured)
    }

    /**
     * Releases the ad view through the Ad Manager API; this class never calls it itself.
     */
    fun destroyAdView() {
        publisherAdView.destroy()
    }

    fun isPinned(position: Int) = false
}
