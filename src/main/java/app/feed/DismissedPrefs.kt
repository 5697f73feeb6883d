package app.feed

import flipboard.service.globalSharedPrefs

/**
 * Remembers which one-time prompts (user comms shown at most once) the user has already seen.
 * The flags live in the global preferences, one boolean per prompt id.
 */
object DismissedPrefs {

    private const val KEY_PREFIX = "user_comm_dismissed_"

    fun isDismissed(id: String): Boolean = globalSharedPrefs.getBoolean(KEY_PREFIX + id, false)

    fun setDismissed(id: String, dismissed: Boolean) {
        globalSharedPrefs.edit().putBoolean(KEY_PREFIX + id, dismissed).apply()
    }
}
