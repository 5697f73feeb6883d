package app.storage

import config.AppConfig
import config.FlapConfigProvider
import flipboard.service.FlipboardManager

/**
 * Where the API is: the base URL setting (read on each call, so a change in the internal tools
 * applies to services made afterwards), and whether debug tracing is on.
 */
class ConfigStore(private val manager: FlipboardManager) : FlapConfigProvider {
    override val baseUrl: String
        get() = manager.flapBaseUrl

    override val debugEnabled: Boolean
        get() = AppConfig.debug
}
