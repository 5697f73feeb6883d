/*
 * Opens the feature-flags screen and collects its checkboxes by title. Each flag's box is clicked
 * twice, and both the box and the matching getter on FeatureFlagsSettingsFragment's companion must
 * read true, then false. The @Before must run first: it rebinds the global preferences to this
 * test's application, so that the screen's writes and the getters' reads use the same file.
 */
package app.preference.internal

import android.content.Context
import android.os.Looper
import androidx.preference.CheckBoxPreference
import androidx.preference.PreferenceGroup
import flipboard.activities.GenericFragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FeatureFlagsSettingsFragmentTest {
    /**
     * Walks the preference tree depth first, keeping checkboxes and descending into groups, so
     * boxes inside categories are found too.
     */
    private fun boxes(group: PreferenceGroup): List<CheckBoxPreference> = (0 until group.preferenceCount).flatMap {
        when (val p = group.getPreference(it)) {
            is CheckBoxPreference -> listOf(p)
            is PreferenceGroup -> boxes(p)
            else -> emptyList()
        }
    }

    /**
     * The app preferences are bound once per process, to the first test's application; the screen
     * writes the current application's file, so they are bound to it here as in a running app.
     */
    @Before
    fun bindAppPreferencesToThisApplication() {
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE)
        // Fetches the Lazy behind the top-level globalSharedPrefs property through reflection,
        // then overwrites its cached _value. Later reads then return this application's
        // flipboard_settings file without running the initializer again.
        val lazy = Class.forName("flipboard.service.GlobalPrefsKt").getDeclaredField("globalSharedPrefs\$delegate").apply { isAccessible = true }.get(null)
        lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }.set(lazy, prefs)
    }

    @Test
    fun aFlagTickedOnTheScreenIsWhatTheGettersRead() {
        val app = RuntimeEnvironment.getApplication()
        val intent = GenericFragmentActivity.createIntent(app, "Feature flags", GenericFragmentActivity.TYPE_FEATURE_FLAGS, "test")
        val activity = Robolectric.buildActivity(GenericFragmentActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val screen = activity.supportFragmentManager.fragments.filterIsInstance<FeatureFlagsSettingsFragment>().single().preferenceScreen
        // associateBy keeps the last box when two share a title; each title in the getter map must
        // be present, or getValue throws.
        val flags = boxes(screen).associateBy { it.title.toString() }
        val getters = with(FeatureFlagsSettingsFragment) {
            // The Create Magazine getter is negated because its box is titled as the legacy
            // choice, so a ticked box means the custom flow is off.
            mapOf<String, () -> Boolean>(
                "Always allow rotation" to { isAlwaysAllowRotation },
                "Enable NGL snap-scrolling" to { isNglSnapScrolling },
                "Enable subscribed magazines page in notification settings" to { isSubscribeToMagazinePageEnabled() },
                "Show debug overlay on feed items" to { isDebugOverlayEnabled() },
                "Use legacy Flip UI" to { isUseLegacyFlipUi },
                "Use legacy Create Magazine UI" to { !isCreateCustomMagazineEnabled() },
                "Use legacy Comments Sheet" to { isLegacyCommentsSheet },
            )
        }
        for ((title, read) in getters) {
            val box = flags.getValue(title)
            // The expected list starts with true, so every box must start unticked; a box that
            // began ticked would fail on its first click.
            for (expected in listOf(true, false)) {
                box.performClick()
                assertEquals(title, expected, box.isChecked)
                assertEquals(title, expected, read())
            }
        }
    }
}
