package util

import flipboard.service.GlobalPrefs

/**
 * Flags of the one-time prompts, tips and tooltips: each is stored as a boolean under its own
 * key in the global preferences once it has been shown.
 */
object ShownOnceFlags {
    /** Whether the prompt stored under [key] has been shown before. */
    fun hasShown(key: String): Boolean = GlobalPrefs.getGlobalSharedPrefs().getBoolean(key, false)
}
