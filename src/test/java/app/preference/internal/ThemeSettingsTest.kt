/*
 * Robolectric test of the day/night theme screen. Choosing Light then Dark must leave only the
 * last choice checked, and must set both DayNightThemeManager's mode and AppCompat's default night
 * mode. When an AppManager is constructed, the stored mode must be applied again.
 */
package app.preference.internal

import android.os.Looper
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.CheckBoxPreference
import androidx.preference.PreferenceFragmentCompat
import app.feed.DayNightThemeManager
import flipboard.activities.GenericFragmentActivity
import flipboard.service.AppManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ThemeSettingsTest {
    @Test
    fun choosingDarkInTheThemeScreenAppliesItNowAndAtTheNextStart() {
        val app = RuntimeEnvironment.getApplication()
        val intent = GenericFragmentActivity.createIntent(app, "Theme", GenericFragmentActivity.TYPE_DAY_NIGHT_THEME, "test")
        val activity = Robolectric.buildActivity(GenericFragmentActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // Looked up as any PreferenceFragmentCompat. single() requires the activity to host
        // exactly one.
        val screen = activity.supportFragmentManager.fragments.filterIsInstance<PreferenceFragmentCompat>().single().preferenceScreen
        // Every entry is cast to a check box and found by its title, so both Dark and Light must
        // appear exactly once.
        val entries = (0 until screen.preferenceCount).map { screen.getPreference(it) as CheckBoxPreference }
        val dark = entries.single { it.title == "Dark" }
        val light = entries.single { it.title == "Light" }
        // Light is picked first so that picking Dark is a change of choice.
        light.performClick()
        assertEquals(listOf(light), entries.filter { it.isChecked })

        dark.performClick()
        assertEquals(listOf(dark), entries.filter { it.isChecked })
        assertEquals(DayNightThemeManager.DayNightMode.DARK, DayNightThemeManager.nightMode)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())

        // The global default is reset and an AppManager is then constructed. MODE_NIGHT_YES
        // afterwards shows that the stored DARK choice is restored, as at a new start.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED)
        AppManager(app, emptyList())
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }
}
