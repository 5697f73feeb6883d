package app.feed

import flipboard.service.ConfigRepository

/**
 * Picks how YouTube videos play, as the remote config sets it: 1 the YouTube app, 2 the in-app
 * player, anything else the web view.
 */
object YoutubeTracker {
    fun determineScheme(): Int = ConfigRepository.config.youtubeScheme
}
