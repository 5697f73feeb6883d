package config

import flipboard.service.getGlobalSharedPrefs

/** Switches for features still being tried out, read from the global settings. */
object FeatureFlags {
    private const val PREF_KEY_PRJ_HEADER = "pref_key_enable_prj_header"

    /** The new header style: search fields show the one plain hint whatever the login state. */
    val isPrjHeader: Boolean
        get() = getGlobalSharedPrefs().getBoolean(PREF_KEY_PRJ_HEADER, false)
}
