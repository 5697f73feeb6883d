/*
 * Builds read-write property delegates backed by SharedPreferences, one factory per value type,
 * each pairing the matching typed getter with its editor putter. When no key is given, the Kotlin
 * property name serves as the key.
 */
package app.ext

import android.content.SharedPreferences
import kotlin.reflect.KProperty

fun SharedPreferences.booleanPreference(key: String? = null, default: Boolean = false): PreferenceProperty<Boolean> {
    return SharedPreferenceProperty(this, key, default, SharedPreferences::getBoolean, SharedPreferences.Editor::putBoolean)
}

fun SharedPreferences.longPreference(key: String? = null, default: Long = -1L): PreferenceProperty<Long> {
    return SharedPreferenceProperty(this, key, default, SharedPreferences::getLong, SharedPreferences.Editor::putLong)
}

fun SharedPreferences.stringPreference(key: String? = null, default: String? = null): PreferenceProperty<String?> {
    return SharedPreferenceProperty(this, key, default, SharedPreferences::getString, SharedPreferences.Editor::putString)
}

private class SharedPreferenceProperty<T>(private val preferences: SharedPreferences,
                                          private val key: String?,
                                          private val default: T,
                                          private val getter: (SharedPreferences, String, T) -> T,
                                          private val setter: SharedPreferences.Editor.(String, T) -> SharedPreferences.Editor) : PreferenceProperty<T> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        // Every read goes to the preferences, because the delegate caches nothing.
        return getter(preferences, key ?: property.name, default)
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        // apply writes asynchronously: the in-memory value updates at once, while the disk write
        // finishes later.
        preferences.edit().setter(key ?: property.name, value).apply()
    }
}
