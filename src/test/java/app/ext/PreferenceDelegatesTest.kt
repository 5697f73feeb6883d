/*
 * Checks that the preference delegates read and write the SharedPreferences file named test. A
 * delegate given no key stores under the property's own name, and one given a key stores under
 * that key.
 */
package app.ext

import android.content.Context
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreferenceDelegatesTest {
    private val prefs = RuntimeEnvironment.getApplication()
        .getSharedPreferences("test", Context.MODE_PRIVATE)

    private var seen by prefs.booleanPreference()
    private var lastSync by prefs.longPreference("last_sync")

    @Test
    fun delegatesStoreUnderTheKeyOrThePropertyName() {
        // Before any write, the long delegate reads -1, not the 0L used as the default in the
        // direct read further down.
        assertEquals(-1L, lastSync)
        seen = true
        lastSync = 42L
        assertTrue(prefs.getBoolean("seen", false))
        assertEquals(42L, prefs.getLong("last_sync", 0L))
    }
}
