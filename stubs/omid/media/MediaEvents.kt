// Stand-in for the IAB Open Measurement SDK's media event classes (see ../Omid.kt): same API,
// checks the session state, measures nothing.
package com.iab.omid.library.flipboard.adsession.media

import com.iab.omid.library.flipboard.adsession.AdSession

enum class Position { PREROLL, MIDROLL, POSTROLL, STANDALONE }

enum class PlayerState { MINIMIZED, COLLAPSED, NORMAL, EXPANDED, FULLSCREEN }

class VastProperties private constructor(val isSkippable: Boolean, val skipOffset: Float?, val isAutoPlay: Boolean, val position: Position) {
    companion object {
        @JvmStatic
        fun createVastPropertiesForNonSkippableMedia(isAutoPlay: Boolean, position: Position) =
            VastProperties(false, null, isAutoPlay, position)
    }
}

class MediaEvents private constructor(private val session: AdSession) {
    private fun checkActive() = check(session.isStarted && !session.isFinished) { "AdSession is not started" }

    fun start(duration: Float, mediaPlayerVolume: Float) {
        require(duration > 0) { "Invalid Media duration" }
        require(mediaPlayerVolume in 0f..1f) { "Invalid Media volume" }
        checkActive()
    }

    fun firstQuartile() = checkActive()
    fun midpoint() = checkActive()
    fun thirdQuartile() = checkActive()
    fun complete() = checkActive()
    fun pause() = checkActive()
    fun resume() = checkActive()

    fun playerStateChange(playerState: PlayerState) = checkActive()

    companion object {
        // This stub only refuses a session with no media events owner; the OM SDK also refuses a
        // JavaScript owner, a session that has started, and a second MediaEvents for the same
        // session.
        @JvmStatic
        fun createMediaEvents(adSession: AdSession): MediaEvents {
            check(adSession.configuration.mediaEventsOwner != null) { "Cannot create MediaEvents for a session without a media events owner" }
            return MediaEvents(adSession)
        }
    }
}
