package flipboard.service

import flipboard.model.ConfigSetting

/**
 * The remote app settings (config.json), under the names callers use: the same [ConfigSetting]
 * as [ConfigRepository.config].
 */
object AppConfig {
    val instance: ConfigSetting
        @JvmName("instance") get() = config

    @JvmStatic
    fun getInstance(): ConfigSetting = config

    @JvmStatic
    fun get(): ConfigSetting = config

    @JvmStatic
    fun current(): ConfigSetting = config
}
