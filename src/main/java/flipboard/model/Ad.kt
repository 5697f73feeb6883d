package flipboard.model

import kotlin.math.abs

/**
 * An ad from the ad server: the item it promotes, its tracking values and the creatives
 * ([assets]) it can be drawn with.
 */
class Ad {
    var ad_id: String? = null
    var ad_type: String? = null
    var item: FeedItem? = null
    var position: Int = 0
    var min_pages_before_shown: Int = 0
    var impressionValue: String? = null
    var impression_tracking_urls: List<String>? = null
    var click_value: String? = null
    var click_tracking_urls: List<String>? = null
    var deeplink_clicks: List<String>? = null
    var metricValues: AdMetricValues? = null
    var assets: List<Asset>? = null
    var companion_ads: List<CompanionAd>? = null
    var vendor_verification_scripts: List<VendorVerification>? = null
    var video_info: VideoInfo? = null

    /** Where the ad was placed among a feed's items, and that feed's section; set when placed. */
    @Transient
    var placementIndex: Int = -1
    @Transient
    var sectionId: String? = null

    /** Set once the impression has been reported, so it is reported only once. */
    @Transient
    var impressionLogged: Boolean = false

    /**
     * The creative whose shape is closest to a width x height slot. With [allowLarger] false,
     * creatives bigger than the slot are only used when nothing fits.
     */
    fun getBestAssetToDisplay(width: Int, height: Int, allowLarger: Boolean): Asset? {
        val candidates = assets?.filter { it.width > 0 && it.height > 0 } ?: return null
        if (candidates.isEmpty() || width <= 0 || height <= 0) return candidates.firstOrNull()
        val fitting = if (allowLarger) candidates else candidates.filter { it.width <= width && it.height <= height }
        val pool = fitting.ifEmpty { candidates }
        val slotRatio = width.toFloat() / height
        return pool.minWithOrNull(compareBy<Asset> { abs(it.width.toFloat() / it.height - slotRatio) }
            .thenBy { abs(it.width - width) + abs(it.height - height) })
    }

    /** One creative: an image (or HTML) of a given size, with its click target. */
    class Asset {
        var url: String? = null
        var width: Int = 0
        var height: Int = 0
        var click_url: String? = null
        var mraid: Boolean = false
        var full_bleed: Boolean = false
    }

    /** An extra page placed among a storyboard's items; a negative [index] counts from the end. */
    class CompanionAd {
        var index: Int = 0
        var companion_ad: Ad? = null
    }

    /** A video creative: where it plays, its tracking values and whether it is portrait. */
    class VideoInfo {
        var url: String? = null
        var metric_values: AdMetricValues? = null
        var vertical: Boolean = false
    }
}
