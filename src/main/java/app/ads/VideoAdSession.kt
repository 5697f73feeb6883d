/*
 * Video variant of the native tracker that reports OMID playback events through a MediaEvents
 * object created along with the session. Every method catches and logs exceptions and returns null
 * on failure. Media calls also return null once finish has cleared the events object. loadVideo
 * and trackImpression share the isLoaded flag, so loadVideo has to run first for the loaded event
 * to carry the VAST properties.
 */
package app.ads

import android.content.Context
import android.view.View
import com.iab.omid.library.flipboard.adsession.media.MediaEvents
import com.iab.omid.library.flipboard.adsession.media.PlayerState
import com.iab.omid.library.flipboard.adsession.media.Position
import com.iab.omid.library.flipboard.adsession.media.VastProperties
import flipboard.model.VendorVerification

/**
 * The private constructor forces creation through create, which checks isActive.
 */
class VideoAdSession private constructor(nativeAdView: View,
                                         adContext: Context,
                                         scripts: List<VendorVerification>) : NativeAdSession(nativeAdView, adContext, scripts, true) {
    /**
     * Built in the initializer after the superclass has created session, so the session already
     * exists here.
     */
    private var mediaEvents: MediaEvents? =  MediaEvents.createMediaEvents(session)

    /**
     * Returns Unit when the loaded event is sent, and null when the ad is already loaded or on
     * error.
     */
    fun loadVideo(autoPlay: Boolean) =
        try {
            if (!isLoaded) {
                // Marks the media as non-skippable and standalone; autoPlay is passed through
                // unchanged.
                val properties = VastProperties.createVastPropertiesForNonSkippableMedia(autoPlay, Position.STANDALONE)
                adEvents.loaded(properties)
                isLoaded = true
            } else null
        } catch (e: Exception) {
            OmidManager.logger.invoke(e, null)
            null
        }

    fun collapseVideo() =
        try {
            mediaEvents?.playerStateChange(PlayerState.COLLAPSED)
        } catch (e: Exception) {
            OmidManager.logger.invoke(e, null)
            null
        }
    fun expandVideo() =
        try {
            mediaEvents?.playerStateChange(PlayerState.EXPANDED)
        } catch (e: Exception) {
            OmidManager.logger.invoke(e, null)
            null
        }
    /**
     * Duration and volume are passed unchecked; OmidManager.getDeviceVolume gives a volume between
     * 0 and 1.
     */
    fun startPlayback(duration: Float, volume: Float) =
        try {
            mediaEvents?.start(duration, volume)
        } catch (e: Exception) {
            OmidManager.logger.invoke(e, null)
            null
        }
    fun reachFirstQuartile() =
        try {
            mediaEvents?.firstQuartile()
        } catch (e: Exception) {
            OmidManager.logger.invoke(e, null)
            null
        }
    fun reachThirdQuartile() =
        try {
            mediaEvents?.thirdQuartile()
        } catch (e: Exception) {
            OmidManager.logger.invoke(e, null)
            null
        }
    fun completeVideo() =
        try {
            mediaEvents?.complete()
        } catch (e: Exception) {
            OmidManager.logger.invoke(e, null)
            null
        }
    fun resumeVideo() =
        try {
            mediaEvents?.resume()
        } catch (e: Exception) {
            OmidManager.logger.invoke(e, null)
            null
        }
    fun pauseVideo() =
        try {
            mediaEvents?.pause()
        } catch (e: Exception) {
            OmidManager.logger.invoke(e, null)
            null
        }
    fun reachMidpoint() =
        try {
            mediaEvents?.midpoint()
        } catch (e: Exception) {
            OmidManager.logger.invoke(e, null)
            null
        }

    override fun finish() =
        try {
            // Cleared before finishing, so later playback calls do nothing and return null.
            mediaEvents = null
            super.finish()
        } catch (e: Exception) {
            OmidManager.logger.invoke(e, null)
            null
        }

    companion object {
        /**
         * Returns null when OMID is inactive, and logs and returns null when building the session
         * throws.
         */
        fun create(nativeAdView: View, adContext: Context, scripts: List<VendorVerification>) =
            try {
                if (OmidManager.isActive)
                    VideoAdSession(nativeAdView, adContext, scripts)
                else null
            } catch (e: Exception) {
                OmidManager.logger.invoke(e, null)
                null
            }
    }
}
