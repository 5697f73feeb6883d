/*
 * Shows a screen of on/off flags as checkboxes, each stored as a boolean under its own key, and
 * lets other code read those flags through the companion object. onCreatePreferences writes the
 * checkboxes into a named preference file. The companion getters read the same keys through
 * getGlobalSharedPrefs, defaulting to false. A key works end to end only if the checkbox and its
 * getter use the same constant. Every getter reads the stored value on each access, so a change
 * takes effect the next time it is read. One checkbox routes its changes through
 * onSnapScrollingChanged, which shows a message and accepts the new value.
 */
package app.preference.internal

import android.content.Context
import android.os.Bundle
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import flipboard.service.getGlobalSharedPrefs

class FeatureFlagsSettingsFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The checkboxes persist into this named file, while the getters go through
        // getGlobalSharedPrefs.
        preferenceManager.sharedPreferencesName = "flipboard_settings"
        val context = requireContext()

        val screen = preferenceManager.createPreferenceScreen(context)

        CheckBoxPreference(context).apply {
            key = PREF_USE_CHROME_CUSTOM_TABS
            setTitle("Use Chrome Custom Tabs")
            // The false default here matches the false fallback in the companion getters, so an
            // untouched flag reads as off in both places.
            setDefaultValue(false)
            isIconSpaceReserved = false
            screen.addPreference(this)
        }

        CheckBoxPreference(context).apply {
            key = PREF_KEY_ALWAYS_ALLOW_ROTATION
            setTitle("Always allow rotation")
            setDefaultValue(false)
            isIconSpaceReserved = false
            screen.addPreference(this)
        }

        CheckBoxPreference(context).apply {
            key = PREF_KEY_ENABLE_NGL_SNAP_SCROLLING
            setTitle("Enable NGL snap-scrolling")
            setDefaultValue(false)
            // The listener's return value decides whether the new value is stored;
            // onSnapScrollingChanged always returns true.
            onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, newValue ->
                onSnapScrollingChanged(context, preference, newValue)
            }
            isIconSpaceReserved = false
            screen.addPreference(this)
        }

        CheckBoxPreference(context).apply {
            key = PREF_KEY_ENABLE_DETAIL_VIEW_HIDE_ON_SCROLL
            setTitle("Enable Detail View's hide bars on scroll")
            setDefaultValue(false)
            isIconSpaceReserved = false
            screen.addPreference(this)
        }

        CheckBoxPreference(context).apply {
            key = PREF_KEY_ENABLE_VENETIA_FEATURES
            setTitle("Enable Venetia Notes & Magazine Advancement features")
            setDefaultValue(false)
            isIconSpaceReserved = false
            screen.addPreference(this)
        }

        CheckBoxPreference(context).apply {
            key = PREF_KEY_ENABLE_SUBSCRIBE_TO_MAGAZINE_PAGE
            setTitle("Enable subscribed magazines page in notification settings")
            setDefaultValue(false)
            isIconSpaceReserved = false
            screen.addPreference(this)
        }

        CheckBoxPreference(context).apply {
            key = PREF_KEY_ENABLE_DEBUG_OVERLAY
            setTitle("Show debug overlay on feed items")
            setDefaultValue(false)
            isIconSpaceReserved = false
            screen.addPreference(this)
        }

        preferenceScreen = screen

        // Runs after preferenceScreen is assigned; the legacy category still shows because it is
        // added to that same screen object.
        addLegacyFeatures(context, screen)
    }

    /**
     * The category joins the screen before the let block adds the three legacy checkboxes into it.
     */
    private fun addLegacyFeatures(context: Context, preferenceScreen: PreferenceScreen) {
        PreferenceCategory(context).apply {
            setTitle("Legacy features")
            isIconSpaceReserved = false
            preferenceScreen.addPreference(this)
        }.let {
            CheckBoxPreference(context).apply {
                key = PREF_USE_LEGACY_FLIP_UI
                setTitle("Use legacy Flip UI")
                setDefaultValue(false)
                isIconSpaceReserved = false
                it.addPreference(this)
            }
            CheckBoxPreference(context).apply {
                key = PREF_KEY_USE_LEGACY_CREATE_MAGAZINE_UI
                setTitle("Use legacy Create Magazine UI")
                setDefaultValue(false)
                isIconSpaceReserved = false
                it.addPreference(this)
            }
            CheckBoxPreference(context).apply {
                key = PREF_KEY_USE_LEGACY_COMMENTS_SHEET
                setTitle("Use legacy Comments Sheet")
                setDefaultValue(false)
                isIconSpaceReserved = false
                it.addPreference(this)
            }
        }
    }

    /**
     * Only a Boolean true counts as enabled; false, null or any other value shows "disabled".
     * Returning true lets the checkbox store the new value.
     */
    private fun onSnapScrollingChanged(context: Context, preference: Preference, newValue: Any?): Boolean {
        DebugToaster.show(context, "NGL snap-scrolling ${if (newValue == true) "enabled" else "disabled"}")
        return true
    }

    companion object {
        /**
         * Each key is shared between a checkbox and a getter; renaming one side leaves the stored
         * value unreachable, and the flag reads as false.
         */
        private const val PREF_USE_CHROME_CUSTOM_TABS = "pref_key_use_chrome_custom_tabs"

        private const val PREF_USE_LEGACY_FLIP_UI = "pref_key_use_legacy_flip_ui"
        private const val PREF_KEY_ALWAYS_ALLOW_ROTATION = "pref_key_always_allow_rotation"
        private const val PREF_KEY_ENABLE_NGL_SNAP_SCROLLING = "pref_key_enable_ngl_snap_scrolling"
        private const val PREF_KEY_ENABLE_DETAIL_VIEW_HIDE_ON_SCROLL = "pref_key_enable_detail_view_hide_on_scroll"
        private const val PREF_KEY_ENABLE_VENETIA_FEATURES = "pref_key_enable_venetia_features"
        private const val PREF_KEY_USE_LEGACY_CREATE_MAGAZINE_UI = "pref_key_use_legacy_create_magazine_ui"
        private const val PREF_KEY_USE_LEGACY_COMMENTS_SHEET = "pref_key_use_legacy_comments_sheet"
        private const val PREF_KEY_ENABLE_SUBSCRIBE_TO_MAGAZINE_PAGE = "pref_key_enable_subscribe_to_magazine_page"
        private const val PREF_KEY_ENABLE_DEBUG_OVERLAY = "pref_key_enable_debug_overlay"

        /**
         * Reads the same key as isLegacyFlipUi.
         */
        val isUseLegacyFlipUi: Boolean
            get() {
                return isLegacyFlipUi
            }

        /**
         * Reads the preference on every access with no caching, and returns false when the key was
         * never written.
         */
        val isAlwaysAllowRotation: Boolean get() {
            return getGlobalSharedPrefs().getBoolean(PREF_KEY_ALWAYS_ALLOW_ROTATION, false)
        }

        val isNglSnapScrolling: Boolean get() {
            return getGlobalSharedPrefs().getBoolean(PREF_KEY_ENABLE_NGL_SNAP_SCROLLING, false)
        }

        val isDetailViewHideOnScroll: Boolean get() {
            return getGlobalSharedPrefs().getBoolean(PREF_KEY_ENABLE_DETAIL_VIEW_HIDE_ON_SCROLL, false)
        }

        val isVenetiaFeatures: Boolean get() {
            return getGlobalSharedPrefs().getBoolean(PREF_KEY_ENABLE_VENETIA_FEATURES, false)
        }

        val isLegacyFlipUi: Boolean get() {
            return getGlobalSharedPrefs().getBoolean(PREF_USE_LEGACY_FLIP_UI, false)
        }

        val isLegacyCreateMagazineUi: Boolean get() {
            return getGlobalSharedPrefs().getBoolean(PREF_KEY_USE_LEGACY_CREATE_MAGAZINE_UI, false)
        }

        val isLegacyCommentsSheet: Boolean get() {
            return getGlobalSharedPrefs().getBoolean(PREF_KEY_USE_LEGACY_COMMENTS_SHEET, false)
        }

        /**
         * Function form of the same boolean read; false when unset.
         */
        fun isSubscribeToMagazinePageEnabled(): Boolean =
            getGlobalSharedPrefs().getBoolean(PREF_KEY_ENABLE_SUBSCRIBE_TO_MAGAZINE_PAGE, false)

        fun isDebugOverlayEnabled(): Boolean =
            getGlobalSharedPrefs().getBoolean(PREF_KEY_ENABLE_DEBUG_OVERLAY, false)

        /**
         * The full-screen Create Magazine UI is used unless the legacy one is chosen above.
         */
        fun isCreateCustomMagazineEnabled(): Boolean = !isLegacyCreateMagazineUi
    }
}
