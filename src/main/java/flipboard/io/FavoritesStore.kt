package flipboard.io

import android.content.Context
import android.content.SharedPreferences
import flipboard.service.AppManager
import json.JsonMapper
import java.lang.reflect.Type

/**
 * A small persistent cache: each value is kept as JSON under its key in a preferences file of
 * its own, so it survives restarts.
 */
class JsonPreferenceStore(private val fileName: String) {
    private val prefs: SharedPreferences by lazy {
        AppManager.instance.appContext.getSharedPreferences(fileName, Context.MODE_PRIVATE)
    }

    /** The value under [key] read as [type], or null when there is none. */
    fun <T> get(key: String, type: Class<T>): T? = prefs.getString(key, null)?.let { JsonMapper.readString(it, type) }

    /** For generic types, e.g. a TypeToken's type; the caller casts the result. */
    fun get(key: String, type: Type): Any? = prefs.getString(key, null)?.let { JsonMapper.readBytesAs(it.toByteArray(Charsets.UTF_8), type) }

    fun put(key: String, value: Any?) {
        prefs.edit().putString(key, JsonMapper.toJson(value)).apply()
    }

    fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }

    fun clear() {
        prefs.edit().clear().apply()
    }

    /** Every entry, each value as its stored JSON text. */
    val all: Map<String, Any?>
        get() = prefs.all
}

/** The home carousel favorites and their version, kept between launches. */
val favoritesStore = JsonPreferenceStore("favorites")
