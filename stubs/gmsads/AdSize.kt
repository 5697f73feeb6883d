// Stand-in for the ad-view classes of Google's mobile ads SDK. The registry serves play-services-ads
// only as a shell whose classes live in play-services-ads-api, which it does not serve. This keeps the
// API the feed's publisher-ad card uses; it loads no ad, so the view stays empty at its ad size.
package com.google.android.gms.ads

class AdSize(val width: Int, val height: Int) {
    override fun equals(other: Any?) = other is AdSize && other.width == width && other.height == height
    override fun hashCode() = 31 * width + height
    override fun toString() = "${width}x$height"
}
