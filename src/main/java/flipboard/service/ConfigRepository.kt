/*
 * Loads the app config from the remote "config.json" file and keeps it in a cache guarded by a
 * lock. Each newer copy of that file is parsed again and published through configUpdates. Parsing
 * reuses a saved, already processed copy when the file's cache validator matches the one stored in
 * preferences. Otherwise it reads the raw JSON, lays the section for the current idiom over the
 * top-level keys, and binds the result to ConfigSetting. It then saves the processed copy and the
 * validator in the background.
 */
package flipboard.service

import json.JsonMapper
import com.google.gson.reflect.TypeToken as JsonTypeToken
import io.reactivex.rxjava3.core.Observable
import flipboard.model.ConfigSetting
import java.io.File
import app.ext.MapUtil
import app.ext.subscribeOnIo
import app.rx.ActionCallback
import app.rx.EventBus
import app.feed.LocationErrorReporter

/**
 * Gets every config that is stored through setCachedConfig, both from the first load and from
 * later file updates.
 */
val configUpdates = EventBus<ConfigSetting>()

// Guards cachedConfig.
private val configLock = Any()

private var cachedConfig: ConfigSetting? = null

val config: ConfigSetting
    get() {
        // The lock is held across the whole check-and-load, so concurrent first reads cannot each
        // parse and cache the file.
        synchronized(configLock) {
            var result = cachedConfig
            if (result == null) {
                val configFile = AppManager.instance.getRemoteConfigFile("config.json")
                // This is registered before the synchronous parse. JVM monitors are reentrant, so
                // taking the lock again inside the callback cannot deadlock a same-thread
                // emission.
                configFile.observeReady().doOnNext {
                    val newConfig = parseConfigFile(it)
                    if (newConfig != null) {
                        synchronized(configLock) { setCachedConfig(newConfig) }
                    }
                }.subscribe()

                result = parseConfigFile(configFile)
                if (result != null) {
                    setCachedConfig(result)
                } else {
                    // The default is returned but not cached, so the next read tries the load
                    // again.
                    result = ConfigSetting()
                    LocationErrorReporter.report(IllegalStateException("Didn't have a valid config.json at launch"))
                }
            }
            return result
        }
    }

private fun parseConfigFile(configFile: RemoteConfigFile): ConfigSetting? {
    // The parsed result is cached next to the downloaded file
    val processedPath = configFile.localFile.absolutePath + "_processed"

    val processed = File(processedPath)
    // The validator of the bytes parsed here, stored with their processed copy.
    val lastModified = configFile.cacheValidators.second

    // The processed copy is used only when the stored validator equals this file's and the copy
    // exists. If reading it yields null, the full parse below runs instead.
    if (configFile.cacheValidators.second == AppManager.instance.sharedPreferences.getString("pref_key_config_json_last_modified_timestamp", null) && processed.exists()) {
        val cachedConfig = JsonMapper.readFile(processed, ConfigSetting::class.java)
        if (cachedConfig != null) {
            return cachedConfig
        }
    }

    val configBytes = configFile.readLocalBytes()
    val typeToken = object : JsonTypeToken<MutableMap<String, Any?>>() {}
    @Suppress("UNCHECKED_CAST")
    val config = try {
        // A parse exception, or a null mapping, makes the whole parse return null.
        JsonMapper.readBytesAs(configBytes, typeToken.type)
                as MutableMap<String, Any?>? ?: return null
    } catch (ignored: Exception) {
        return null
    }
    val idiom = AppManager.instance.idiom
    // Example: with idiom "phone", {"a":1,"idioms":{"phone":{"a":2}}} becomes {"a":2}. If there is
    // no entry for the idiom, the "idioms" key is left in place.
    if (config.containsKey("idioms")) {
        val idioms = MapUtil.getMap(config, "idioms")
        if (idioms.containsKey(idiom)) {
            val idiomMap = MapUtil.getMap(idioms, idiom)
            config.putAll(idiomMap)
            config.remove("idioms")
        }
    }

    // The map goes through a JSON string and back to bind it to ConfigSetting.
    val parsedConfig = JsonMapper.readString(JsonMapper.toJson(config), ConfigSetting::class.java)

    if (parsedConfig != null) {
        // The caller gets parsedConfig without waiting for this write. The validator is saved only
        // after writeFile returns, so a failed write leaves the old validator.
        Observable.just(processed).subscribeOnIo().doOnNext { _ ->
            JsonMapper.writeFile(parsedConfig, processed)
            AppManager.instance.sharedPreferences
                .edit()
                .putString("pref_key_config_json_last_modified_timestamp", lastModified)
                .apply()
        }
            .doOnError { it.printStackTrace() }
            .subscribe(ActionCallback())
        return parsedConfig
    }

    return null
}

private fun setCachedConfig(newConfig: ConfigSetting?) {
    cachedConfig = newConfig
    if (newConfig != null) {
        configUpdates.emit(newConfig)
    }
}

/** Callers reach the config through this object, as a property or a getter. */
object ConfigRepository {
    val config: ConfigSetting
        /**
         * JvmName keeps this getter from clashing with getConfig() below in JVM signatures.
         */
        @JvmName("config") get() = flipboard.service.config

    fun getConfig(): ConfigSetting = flipboard.service.config
}
