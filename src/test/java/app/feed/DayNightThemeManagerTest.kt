package app.feed

import androidx.appcompat.app.AppCompatDelegate
import flipboard.service.AppManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DayNightThemeManagerTest {
    @Test
    fun theChosenThemeIsAppliedAndKeptForTheNextStart() {
        AppManager(RuntimeEnvironment.getApplication(), emptyList())
        assertEquals(DayNightThemeManager.DayNightMode.SYSTEM, DayNightThemeManager.nightMode)
        DayNightThemeManager.nightMode = DayNightThemeManager.DayNightMode.DARK
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())

        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED)
        DayNightThemeManager.applyTheme()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }
}
