package app.ext

import android.app.Activity
import flipboard.app.FlipboardApplication
import io.reactivex.rxjava3.observers.TestObserver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app's foreground and background events, fed by the Application's activity callbacks. */
@RunWith(RobolectricTestRunner::class)
class ActivityTrackerTest {

    @Test
    fun startingThenStoppingAnActivityEmitsForegroundThenBackground() {
        assertTrue(RuntimeEnvironment.getApplication() is FlipboardApplication)
        // Activities other tests left started in this JVM still count; this test starts from none.
        ActivityTracker::class.java.getDeclaredField("activityCount").apply { isAccessible = true }.setInt(null, 0)
        val events = TestObserver<ActivityTracker.ActivityEvent>()
        ActivityTracker.activityEvents.subscribe(events)

        val controller = Robolectric.buildActivity(Activity::class.java).create().start()
        assertTrue(ActivityTracker.isActive())
        controller.stop()

        // The tracker names entering the foreground Stopped and going to the background Started.
        assertEquals(listOf(ActivityTracker.ActivityEvent.Stopped::class, ActivityTracker.ActivityEvent.Started::class), events.values().map { it::class })
        events.values().forEach { assertSame(controller.get(), it.activity) }
        assertTrue(!ActivityTracker.isActive())
    }
}
