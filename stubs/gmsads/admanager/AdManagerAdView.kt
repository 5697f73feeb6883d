// Stand-in for Google's mobile ads SDK Ad Manager view (see ../AdSize.kt): keeps the sizes
// and the paused/destroyed state, loads and shows no ad.
package com.google.android.gms.ads.admanager

import android.content.Context
import android.widget.FrameLayout
import com.google.android.gms.ads.AdSize

class AdManagerAdView(context: Context) : FrameLayout(context) {
    private var adSizes: Array<out AdSize> = emptyArray()
    var isPaused = false
        private set
    var isDestroyed = false
        private set

    /** The first of the sizes set, or null before any is set. */
    val adSize: AdSize?
        get() = adSizes.firstOrNull()

    fun setAdSizes(vararg sizes: AdSize) {
        adSizes = sizes
        requestLayout()
    }

    fun pause() {
        isPaused = true
    }

    fun resume() {
        isPaused = false
    }

    fun destroy() {
        isDestroyed = true
        removeAllViews()
    }
}
