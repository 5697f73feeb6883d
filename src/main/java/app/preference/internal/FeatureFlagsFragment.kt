/*
 * Lists every flag name from DatabaseCursor.names as an unkeyed checkbox. Each box takes its state
 * from the object that forName returns for that name and writes changes back to that object, so
 * the preference library persists nothing here.
 */
package app.preference.internal

import android.os.Bundle
import androidx.preference.CheckBoxPreference
import androidx.preference.PreferenceFragmentCompat
import app.feed.DatabaseCursor

class FeatureFlagsFragment : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val context = requireContext()
        val screen = preferenceManager.createPreferenceScreen(context)
        val featureFlags = DatabaseCursor.names
        for (logName in featureFlags) {
            CheckBoxPreference(context).apply {
                title = logName
                isChecked = DatabaseCursor.forName(logName).enabled
                setOnPreferenceClickListener {
                    // The flag is looked up again on each click and flipped from its own current
                    // value, not set from the checkbox's state.
                    with(DatabaseCursor.forName(logName)) {
                        enabled = !enabled
                    }
                    return@setOnPreferenceClickListener true
                }
                isIconSpaceReserved = false
                screen.addPreference(this)
            }
        }
        preferenceScreen = screen
    }
}
