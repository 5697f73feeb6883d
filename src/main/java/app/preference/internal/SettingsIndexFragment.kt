/*
 * Builds the settings index as a preference list in code. Most entries are links made by
 * addScreenLink, which on click start GenericFragmentActivity with the entry's title and a screen
 * type constant. The email entry carries a ready intent, and the licenses entry names a fragment
 * class instead. When the app is marked debuggable, a category of internal screens is appended
 * after them, each again a screen link.
 */
package app.preference.internal

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import app.R
import flipboard.activities.GenericActivity
import flipboard.activities.GenericFragmentActivity
import flipboard.activities.LicensesFragment

/**
 * The first settings screen: one entry for each settings screen, opened in the settings host.
 * The internal (debug and QA) screens are listed only in a debuggable build.
 */
class SettingsIndexFragment : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val context = requireContext()
        val screen = preferenceManager.createPreferenceScreen(context)
        screen.addScreenLink(context, getString(R.string.settings_notifications_title), GenericFragmentActivity.TYPE_PUSH_NOTIFICATIONS)
        screen.addScreenLink(context, getString(R.string.settings_theme_title), GenericFragmentActivity.TYPE_DAY_NIGHT_THEME)
        screen.addScreenLink(context, getString(R.string.settings_reading_mode_title), GenericFragmentActivity.TYPE_SCROLL_MODE)
        screen.addPreference(Preference(context).apply {
            title = getString(R.string.change_email)
            // A preference with an intent starts that activity when tapped, so no click listener
            // is needed.
            intent = GenericActivity.createIntent(context, GenericActivity.PAGE_CHANGE_EMAIL)
            isIconSpaceReserved = false
        })
        // Opened on top of this list by the settings host, under this title.
        screen.addPreference(Preference(context).apply {
            title = getString(R.string.settings_licenses_title)
            fragment = LicensesFragment::class.java.name
            isIconSpaceReserved = false
        })

        // FLAG_DEBUGGABLE is one bit of the flags word, so it is masked out and tested against
        // zero; when the bit is clear, the whole category is skipped.
        if (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
            val internal = PreferenceCategory(context).apply {
                title = getString(R.string.settings_internal_category)
                isIconSpaceReserved = false
                // The category is added to the screen first; the internal links below then go into
                // the category, not the screen, so they appear under its header.
                screen.addPreference(this)
            }
            internal.addScreenLink(context, "Internal tools", GenericFragmentActivity.TYPE_INTERNAL_TOOLS)
            internal.addScreenLink(context, "Ads debug settings", GenericFragmentActivity.TYPE_DEBUG_SETTINGS)
            internal.addScreenLink(context, "Feature flags", GenericFragmentActivity.TYPE_FEATURE_FLAGS)
            internal.addScreenLink(context, "Log categories", GenericFragmentActivity.TYPE_LOG_CATEGORIES)
            internal.addScreenLink(context, "Dialog test", GenericFragmentActivity.TYPE_DIALOG_TEST)
            internal.addScreenLink(context, "Request Logs", GenericFragmentActivity.TYPE_REQUEST_LOGS)
        }
        preferenceScreen = screen
    }

    /**
     * The title does double duty: it labels the entry and is passed as the opened screen's title,
     * so the English debug titles above are shown as they are. The fixed string "settings" goes
     * with every link.
     */
    private fun PreferenceGroup.addScreenLink(context: Context, title: String, type: Int) {
        addPreference(Preference(context).apply {
            this.title = title
            setOnPreferenceClickListener {
                startActivity(GenericFragmentActivity.createIntent(context, title, type, "settings"))
                // Returning true marks the click as handled, so the preference does nothing
                // further with it.
                true
            }
            isIconSpaceReserved = false
        })
    }
}
