package prefs

import flipboard.service.GlobalPrefs

/**
 * Whether articles are read by scrolling on to the next one (true) or by flipping pages (false).
 * One stored value backs both the reader and the setter.
 */
object ScrollModePrefs {
    private const val PREF_KEY_SCROLL_MODE = "pref_key_scroll_to_next_article"

    val isScrollToNextArticle: Boolean
        get() = GlobalPrefs.getGlobalSharedPrefs().getBoolean(PREF_KEY_SCROLL_MODE, false)

    fun setScrollModeEnabled(enabled: Boolean) {
        GlobalPrefs.getGlobalSharedPrefs().edit().putBoolean(PREF_KEY_SCROLL_MODE, enabled).apply()
    }
}
