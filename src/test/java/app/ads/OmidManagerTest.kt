package app.ads

import flipboard.app.FlipboardApplication
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OmidManagerTest {
    @Test
    fun theApplicationActivatesMeasurementAtStart() {
        // No code but the application's start calls activate, so the flag tells that it ran.
        assertTrue(RuntimeEnvironment.getApplication() is FlipboardApplication)
        assertTrue(OmidManager.isActive)
    }
}
