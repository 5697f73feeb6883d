/*
 * Stores and applies the app-wide day/night mode. The `nightMode` getter reads an enum ordinal
 * from global shared preferences. When nothing is stored, it falls back to SYSTEM on Android 10
 * (API 29) and later, and to LIGHT before that. The setter saves the ordinal and then calls
 * `applyTheme`, which reads `nightMode` back and passes its AppCompat mode to `AppCompatDelegate`.
 */
package app.feed

import android.os.Build

import androidx.appcompat.app.AppCompatDelegate

import flipboard.service.GlobalPrefs

import res.StringRes

object DayNightThemeManager {
    enum class DayNightMode(val displayNameResId: Int, val mode: Int, val requiresApi29: Boolean) {
        SYSTEM(
            StringRes.day_night_system,
            AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM,
            true
        ),
        LIGHT(
            StringRes.day_night_light,
            AppCompatDelegate.MODE_NIGHT_NO,
            false
        ),
        DARK(
            StringRes.day_night_dark,
            AppCompatDelegate.MODE_NIGHT_YES,
            false
        )
    }

    fun applyTheme() {
        AppCompatDelegate.setDefaultNightMode(nightMode.mode)
    }

    var nightMode: DayNightMode
        get() {
            val globalSharedPrefs = GlobalPrefs.globalSharedPrefs
            val default = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                DayNightMode.SYSTEM
            } else {
                DayNightMode.LIGHT
            }
            // The preference holds the enum ordinal, not its name, so reordering `DayNightMode`
            // changes what saved values mean, and a stored ordinal outside 0..2 throws here.
            return DayNightMode.values()[globalSharedPrefs.getInt("pref_key_day_night_mode", default.ordinal)]
        }
        set(value) {
            val globalSharedPrefs = GlobalPrefs.globalSharedPrefs
            val editor = globalSharedPrefs.edit()
            editor.putInt("pref_key_day_night_mode", value.ordinal)
            // `apply` updates the in-memory preferences at once, so the `nightMode` getter called
            // by `applyTheme` already sees the new value.
            editor.apply()
            applyTheme()
        }
}
