/*
 * Tracks a native ad view through an OMID session, display or video, that
 * OmidManager.createNativeSession builds at construction.
 */
package app.ads

import android.content.Context
import android.view.View
import flipboard.model.VendorVerification

open class NativeAdSession(nativeAdView: View,
                           adContext: Context,
                           scripts: List<VendorVerification>,
                           isVideo: Boolean) : AdTracker() {
    override val session = OmidManager.createNativeSession(nativeAdView, adContext, scripts, isVideo)
    companion object {
        // Returns null without building a session when OMID is inactive, and logs and returns null
        // if building the session throws.
        fun create(nativeAdView: View, adContext: Context, scripts: List<VendorVerification>, isVideo: Boolean = false) =
            try {
                if (OmidManager.isActive)
                    NativeAdSession(nativeAdView, adContext, scripts, isVideo)
                else null
            } catch (e: Exception) {
                OmidManager.logger.invoke(e, null)
                null
            }
    }
}
