package util

import flipboard.service.getGlobalSharedPrefs

/** Writes to the app's global settings. */
object Prefs {
    fun putBoolean(key: String, value: Boolean) {
        getGlobalSharedPrefs().edit().putBoolean(key, value).apply()
    }
}
