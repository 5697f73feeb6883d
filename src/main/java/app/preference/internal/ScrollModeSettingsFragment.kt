/*
 * Presents two radio buttons, Flip and Scroll, for the stored scroll-to-next-article boolean. The
 * initial selection comes from ScrollModePrefs. On each tap the listener unchecks the previous
 * row, writes true for Scroll and false for Flip, and submits a usage event. The companion maps
 * the same stored boolean to a display string resource using the same mapping as
 * onCreatePreferences.
 */
package app.preference.internal

import android.os.Bundle
import androidx.preference.CheckBoxPreference
import androidx.preference.PreferenceFragmentCompat
import app.R
import flipboard.preference.RadioButtonPreference
import flipboard.toolbox.usage.UsageEvent
import prefs.ScrollModePrefs

class ScrollModeSettingsFragment : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val context = requireContext()
        val preferenceScreen = preferenceManager.createPreferenceScreen(context)
        // Maps the stored boolean to a mode: true gives Scroll, false gives Flip.
        val mode = if (ScrollModePrefs.isScrollToNextArticle) ScrollMode.Scroll else ScrollMode.Flip
        var currentChecked: CheckBoxPreference? = null
        for (modeType in ScrollMode.values()) {
            val radioButtonPreference = RadioButtonPreference(context).apply {
                setTitle(modeType.displayNameResId)
                isChecked = modeType == mode
                setOnPreferenceClickListener {
                    // currentChecked is shared by both rows' listeners, which keeps exactly one
                    // row checked after a tap.
                    if (currentChecked !== this) {
                        currentChecked?.isChecked = false
                        currentChecked = this
                    }
                    // Runs on every tap, including a tap on the mode that is already selected.
                    ScrollModePrefs.setScrollModeEnabled(modeType == ScrollMode.Scroll)
                    val ngl = modeType == ScrollMode.Scroll
                    // Scroll sends a toggle_on event and Flip sends toggle_off, both tagged with
                    // the ngl_opt_in_settings type; the event is sent on every tap, with no check
                    // for a changed value.
                    UsageEvent.create(
                        if (ngl) UsageEvent.EventAction.toggle_on else UsageEvent.EventAction.toggle_off,
                        UsageEvent.EventCategory.general
                    ).apply {
                        set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.ngl_opt_in_settings)
                        submit(true)
                    }
                    true
                }
                isIconSpaceReserved = false
            }
            if (radioButtonPreference.isChecked) {
                currentChecked = radioButtonPreference
            }
            preferenceScreen.addPreference(radioButtonPreference)
        }

        setPreferenceScreen(preferenceScreen)
    }

    private enum class ScrollMode(val displayNameResId: Int) {
        Flip(R.string.scroll_mode_flip),
        Scroll(R.string.scroll_mode_scroll);
    }

    companion object {
        /**
         * Reads the stored preference on each access, so the returned string resource follows the
         * latest write.
         */
        val currentDisplayNameResId: Int get() = (if (ScrollModePrefs.isScrollToNextArticle) ScrollMode.Scroll else ScrollMode.Flip).displayNameResId
    }
}
