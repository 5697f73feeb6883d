package app.feed

import android.os.SystemClock

/**
 * Counts an ad card's impression and how long it stays on screen. The card tells it each time it
 * becomes active (shown) or inactive; the first activation reports the impression, and every
 * activation that ends reports the time it lasted as viewed time.
 */
class AdImpressionTracker(private val listener: AdImpressionListener) {

    interface AdImpressionListener {
        /** The ad was shown for the first time. */
        fun reportImpression()

        /** The ad was on screen for [impressionTimeMs] before it went away. */
        fun reportViewed(impressionTimeMs: Long)
    }

    private var impressionReported = false
    private var activeSince = -1L

    fun onActiveChanged(active: Boolean) {
        if (active) {
            if (activeSince >= 0) return
            activeSince = SystemClock.elapsedRealtime()
            if (!impressionReported) {
                impressionReported = true
                listener.reportImpression()
            }
        } else if (activeSince >= 0) {
            val viewedMs = SystemClock.elapsedRealtime() - activeSince
            activeSince = -1L
            listener.reportViewed(viewedMs)
        }
    }
}
