package config

import flipboard.service.ConfigRepository

/**
 * The size of the image disk cache, as the remote config sets it.
 */
class ImageCacheSettings(private val sizeMegabytes: Int) {
    fun getSizeMegabytes(): Int = sizeMegabytes

    companion object {
        @JvmStatic
        fun current(): ImageCacheSettings = ImageCacheSettings(ConfigRepository.config.imageCacheSizeMegabytes)
    }
}
