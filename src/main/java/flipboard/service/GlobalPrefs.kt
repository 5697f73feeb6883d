/*
 * Opens three app-wide SharedPreferences files in private mode. Each file is created lazily on
 * first access from the app context, so that context must be ready by then. The object and the
 * function let Java and Kotlin callers reach the main file.
 */
package flipboard.service

import android.content.Context
import android.content.SharedPreferences

/**
 * Preferences used by the whole app.
 */
val globalSharedPrefs: SharedPreferences by lazy {
    AppManager.instance.appContext
        .getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE)
}

val globalUserSharedPrefs: SharedPreferences by lazy {
    AppManager.instance.appContext
        .getSharedPreferences("user_settings", Context.MODE_PRIVATE)
}

val globalNoBackupSharedPrefs: SharedPreferences by lazy {
    AppManager.instance.appContext
        .getSharedPreferences("flipboard_settings_no_backup", Context.MODE_PRIVATE)
}

/**
 * Without this name, the function would clash with the JVM getter of globalSharedPrefs.
 */
@JvmName("globalSharedPrefsFile")
fun getGlobalSharedPrefs(): SharedPreferences = globalSharedPrefs

/** Callers reach the app-wide preferences through this object too. */
object GlobalPrefs {
    val globalSharedPrefs: SharedPreferences
        /**
         * Renamed so the getter does not clash with getGlobalSharedPrefs() below.
         */
        @JvmName("globalSharedPrefs") get() = flipboard.service.globalSharedPrefs

    fun getGlobalSharedPrefs(): SharedPreferences = flipboard.service.globalSharedPrefs

    fun getPrefs(): SharedPreferences = flipboard.service.globalSharedPrefs
}
