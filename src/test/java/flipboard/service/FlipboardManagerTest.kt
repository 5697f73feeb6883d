/*
 * Checks that each accessor for the app manager returns the AppManager just built, and that
 * GlobalPrefs and ConfigRepository reach the same preferences and config objects. The second test
 * builds two managers over one application and reads back, through the second, a user id set
 * through the first.
 */
package flipboard.service

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FlipboardManagerTest {
    @Test
    fun everyNameReachesTheOneManagerAndItsPreferences() {
        val manager = AppManager(RuntimeEnvironment.getApplication(), emptyList())
        assertSame(manager, FlipboardManager.instance)
        assertSame(manager, FlipboardManager.getInstance())
        assertSame(manager, FlipboardManager.appAccessor.instance())
        assertSame(manager, AppManager.instance)

        // commit() is synchronous, so the read through GlobalPrefs sees the value at once.
        manager.sharedPreferences.edit().putString("probe", "one").commit()
        assertEquals("one", GlobalPrefs.globalSharedPrefs.getString("probe", null))
        assertSame(AppConfig.instance, ConfigRepository.config)
    }

    @Test
    fun theUserKeepsItsIdAcrossManagers() {
        val app = RuntimeEnvironment.getApplication()
        AppManager(app, emptyList()).user.setUserId("42")
        assertEquals("42", AppManager(app, emptyList()).user.uid)
    }
}
