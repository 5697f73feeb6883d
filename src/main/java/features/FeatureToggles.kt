package features

import flipboard.service.ConfigRepository

/**
 * Features switched on and off remotely, through the app config (config.json).
 */
object FeatureToggles {
    /** Whether the home screen may show its one-time "search for more topics" hint. */
    fun isSearchMoreTopicsEnabled(): Boolean = ConfigRepository.config.enableSearchMoreTopics
}
