/*
 * Lists the day/night theme modes as radio buttons and applies the tapped one through
 * DayNightThemeManager.nightMode. A mode marked as needing API 29 is left out when the device runs
 * below Android Q. The currentChecked variable, captured by every click listener, tracks the
 * checked row, so a tap unchecks the previous row by hand. The screen sets no preference file
 * name.
 */
package app.preference.internal

import android.os.Build
import android.os.Bundle
import androidx.preference.CheckBoxPreference
import androidx.preference.PreferenceFragmentCompat
import app.feed.DayNightThemeManager
import flipboard.preference.RadioButtonPreference

class PageTransitionSettingsFragment : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val context = requireContext()
        val preferenceScreen = preferenceManager.createPreferenceScreen(context)
        val mode = DayNightThemeManager.nightMode
        var currentChecked: CheckBoxPreference? = null
        for (modeType in DayNightThemeManager.DayNightMode.values()) {
            // A mode is listed when it needs no newer API, or when the device is on Q (API 29) or
            // later.
            if (!modeType.requiresApi29 || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val radioButtonPreference = RadioButtonPreference(context).apply {
                    setTitle(modeType.displayNameResId)
                    isChecked = modeType == mode
                    setOnPreferenceClickListener {
                        // Unchecks the previously checked row so only one stays checked; tapping
                        // the row that is already checked skips this.
                        if (currentChecked !== this) {
                            currentChecked?.isChecked = false
                            currentChecked = this
                        }
                        // Writes the mode only when it differs, so re-tapping the current mode
                        // triggers no write.
                        if (DayNightThemeManager.nightMode != modeType) {
                            DayNightThemeManager.nightMode = modeType
                        }
                        true
                    }
                    isIconSpaceReserved = false
                }
                // Seeds currentChecked with the row that matches the current mode, so the first
                // tap knows which row to uncheck.
                if (radioButtonPreference.isChecked) {
                    currentChecked = radioButtonPreference
                }
                preferenceScreen.addPreference(radioButtonPreference)
            }
        }

        setPreferenceScreen(preferenceScreen)
    }
}
