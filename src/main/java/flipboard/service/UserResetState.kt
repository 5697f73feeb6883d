package flipboard.service

import android.content.SharedPreferences

/**
 * A reset of the current user that waits for its time: once the stored due time has come, the
 * user is made anonymous again (as with a "resetUser" item from the server) and the due time is
 * cleared, so the reset happens once.
 */
class UserResetState(private val manager: FlipboardManager, private val prefs: SharedPreferences) {

    /** Whether a reset is due at [now] (milliseconds since the epoch). None is due while no time is stored. */
    fun shouldReset(now: Long): Boolean {
        val dueAt = prefs.getLong(PREF_KEY_RESET_DUE_AT, 0)
        return dueAt > 0 && now >= dueAt
    }

    /** Resets the user, clears the due time and then runs [onReset] when one is given. */
    fun reset(onReset: Runnable?) {
        manager.resetUser()
        prefs.edit().remove(PREF_KEY_RESET_DUE_AT).apply()
        onReset?.run()
    }

    companion object {
        const val PREF_KEY_RESET_DUE_AT = "user_reset_due_at"
    }
}
