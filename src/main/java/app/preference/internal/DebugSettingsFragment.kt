/*
 * Builds a debug settings screen in code, with a Flint category and a GAM category, and backs it
 * with the shared preferences file named flipboard_settings. The two keyed GAM checkboxes are
 * stored in that file by the preference library. Every other row only shows an override value read
 * from BriefingConfig or GamOverrides, and a click opens that object's editor. Each editor is
 * handed a lambda that re-reads the value into the row's summary, so the row shows the change
 * without the screen being rebuilt.
 */
package app.preference.internal

import android.content.Context
import android.os.Bundle
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import flipboard.service.BriefingConfig
import flipboard.service.GamOverrides

class DebugSettingsFragment : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Must be set before any preference is attached, because keyed preferences read and write
        // their stored values through the manager's shared preferences once they are attached.
        preferenceManager.sharedPreferencesName = "flipboard_settings"
        val context = requireContext()
        val screen = preferenceManager.createPreferenceScreen(context)
        screen.addFlintPreferences(context)
        screen.addGamPreferences(context)
        preferenceScreen = screen
    }

    private fun PreferenceScreen.addFlintPreferences(context: Context) {
        val category = PreferenceCategory(context).apply {
            isIconSpaceReserved = false
            title = "Flint"
            this@addFlintPreferences.addPreference(this)
        }
        Preference(context).apply {
            title = "Ad override"
            // The summary is read once here; after that, only the lambda given to the editor below
            // refreshes it.
            summary = readAdOverride()
            setOnPreferenceClickListener { preference ->
                BriefingConfig.editAdOverride(context) {
                    preference.summary = readAdOverride()
                }
                // Returning true marks the click as handled.
                return@setOnPreferenceClickListener true
            }
            isIconSpaceReserved = false
            category.addPreference(this)
        }
        Preference(context).apply {
            title = "Order override"
            summary = readOrderOverride()
            setOnPreferenceClickListener { preference ->
                BriefingConfig.editOrderOverride(context) {
                    preference.summary = readOrderOverride()
                }
                return@setOnPreferenceClickListener true
            }
            isIconSpaceReserved = false
            category.addPreference(this)
        }
    }

    private fun PreferenceScreen.addGamPreferences(context: Context) {
        val category = PreferenceCategory(context).apply {
            isIconSpaceReserved = false
            title = "GAM"
            this@addGamPreferences.addPreference(this)
        }

        CheckBoxPreference(context).apply {
            key = "pref_key_enable_dfp_direct_request"
            title = "Enable GAM direct request"
            isIconSpaceReserved = false
            // With no stored value under this key, the box starts unchecked.
            setDefaultValue(false)
            category.addPreference(this)
        }

        CheckBoxPreference(context).apply {
            key = "pref_key_enable_dfp_debug_menu_in_toolbar"
            title = "Enable GAM debug menu in Toolbar overflow"
            isIconSpaceReserved = false
            isSingleLineTitle = false
            setDefaultValue(false)
            // newValue arrives as Any?, so only a Boolean true yields the enabled text; returning
            // true lets the library store the new value.
            setOnPreferenceChangeListener { _, newValue ->
                DebugToaster.show(context,
                    "GAM debug menu ${if (newValue == true) "enabled" else "disabled"}")
                return@setOnPreferenceChangeListener true
            }

            category.addPreference(this)
        }

        Preference(context).apply {
            title = "GAM Ad Unit ID Override"
            summary = readGamAdUnitOverride()
            setOnPreferenceClickListener { preference ->
                GamOverrides.editAdUnitIdOverride(context) {
                    preference.summary = readGamAdUnitOverride()
                }
                return@setOnPreferenceClickListener true
            }
            isIconSpaceReserved = false
            category.addPreference(this)
        }

        Preference(context).apply {
            title = "Pre-roll Ad Unit ID Override"
            summary = readPreRollAdUnitOverride()
            setOnPreferenceClickListener { preference ->
                GamOverrides.editPreRollAdUnitIdOverride(context) {
                    preference.summary = readPreRollAdUnitOverride()
                }
                return@setOnPreferenceClickListener true
            }
            isIconSpaceReserved = false
            category.addPreference(this)
        }
    }

    companion object {
        /**
         * Each reader falls back to the placeholder text only when the override is null.
         */
        private fun readAdOverride(): String = BriefingConfig.adOverrides ?: "(No override)"

        private fun readOrderOverride(): String = BriefingConfig.orderOverride ?: "(No override)"

        private fun readGamAdUnitOverride(): String = GamOverrides.adUnitIdOverride ?: "(No override)"

        private fun readPreRollAdUnitOverride(): String = GamOverrides.preRollAdUnitIdOverride ?: "(No override)"
    }
}
