/*
 * Robolectric test of the scroll mode settings screen. Each pass of the loop opens a fresh screen,
 * checks its two entries and picks one. It then confirms that the choice reaches ScrollModePrefs,
 * the display name resource and the checked entry of a newly opened screen.
 */
package app.preference.internal

import android.os.Looper
import androidx.preference.CheckBoxPreference
import androidx.preference.PreferenceFragmentCompat
import app.R
import flipboard.activities.GenericFragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import prefs.ScrollModePrefs

@RunWith(RobolectricTestRunner::class)
class ScrollModeSettingsFragmentTest {
    /**
     * Builds a new activity on each call and idles the main looper so the fragment's screen
     * exists. Every top-level preference must be a check box, or the cast fails.
     */
    private fun openEntries(): List<CheckBoxPreference> {
        val app = RuntimeEnvironment.getApplication()
        val intent = GenericFragmentActivity.createIntent(app, "Scroll mode", GenericFragmentActivity.TYPE_SCROLL_MODE, "test")
        val activity = Robolectric.buildActivity(GenericFragmentActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val screen = activity.supportFragmentManager.fragments.filterIsInstance<ScrollModeSettingsFragment>().single().preferenceScreen
        return (0 until screen.preferenceCount).map { screen.getPreference(it) as CheckBoxPreference }
    }

    @Test
    fun theChosenModeIsTheOneReadBackAndShownNextTime() {
        // Scroll, Flip, Scroll makes every pick a change from the one before, so both directions
        // are exercised. A scroll value of true means isScrollToNextArticle is expected to be
        // true.
        for ((title, scroll) in listOf("Scroll" to true, "Flip" to false, "Scroll" to true)) {
            val entries = openEntries()
            // The entries keep the order Flip then Scroll whatever was chosen.
            assertEquals(listOf("Flip", "Scroll"), entries.map { it.title.toString() })
            val chosen = entries.single { it.title == title }
            chosen.performClick()
            // Exactly one entry is checked after the click, so the two act as a single choice.
            assertEquals(listOf(chosen), entries.filter { it.isChecked })
            assertEquals(scroll, ScrollModePrefs.isScrollToNextArticle)
            val expectedName = if (scroll) R.string.scroll_mode_scroll else R.string.scroll_mode_flip
            assertEquals(expectedName, ScrollModeSettingsFragment.currentDisplayNameResId)
            // A second, fresh screen reads the saved mode back and checks only that title.
            assertEquals(listOf(title), openEntries().filter { it.isChecked }.map { it.title.toString() })
        }
    }
}
