package flipboard.activities

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import flipboard.app.FlipboardApplication
import flipboard.gui.section.SectionLinkHandler
import flipboard.service.FlipboardManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.time.Duration
import testing.closeActivities
import testing.until
import testing.visibleTexts

@RunWith(RobolectricTestRunner::class)
class SectionActivityTest {
    @Test
    fun anOpenedSectionShowsItsItemsFromTheServer() {
        val server = StandInServer()
        val app = RuntimeEnvironment.getApplication() as FlipboardApplication
        try {
            // The base URL is stored before any sign-in or navigation, so every request made later
            // goes to this server. commit writes it synchronously.
            app.appManager.sharedPreferences.edit().putString(FlipboardManager.PREF_KEY_BASE_URL, server.start()).commit()
            server.state.signIn()
            app.appManager.user.setUserId("1001")
            server.state.addSection("flipboard/topic%2Fscience", "Science")
            server.state.addItem("flipboard/topic%2Fscience", "A comet returns", sourceURL = "https://example.com/comet")

            // navigate only starts an intent on the application. Robolectric records that intent,
            // and the test builds the activity from it on the next line.
            SectionLinkHandler.fromId("flipboard/topic%2Fscience").navigate(app, "test")
            val intent = shadowOf(app).nextStartedActivity
            val root = Robolectric.buildActivity(SectionActivity::class.java, intent).setup().get().window.decorView
            // Waits up to 15 seconds. The assertion below then reports the texts actually visible.
            val deadline = System.currentTimeMillis() + 15_000
            while ("A comet returns" !in visibleTexts(root) && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            assertTrue(visibleTexts(root).toString(), "A comet returns" in visibleTexts(root))
        } finally {
            closeActivities()
            server.shutdown()
        }
    }

    /** Opens the Science section as the app does, with the server's items; runs [test] on its screen. */
    private fun withSection(items: Int, test: StandInServer.(View) -> Unit) {
        val server = StandInServer()
        val app = RuntimeEnvironment.getApplication() as FlipboardApplication
        try {
            app.appManager.sharedPreferences.edit().putString(FlipboardManager.PREF_KEY_BASE_URL, server.start()).commit()
            server.state.signIn()
            app.appManager.user.setUserId("1001")
            server.state.addSection("flipboard/topic%2Fscience", "Science")
            (1..items).forEach { server.state.addItem("flipboard/topic%2Fscience", "Story $it", sourceURL = "https://example.com/$it") }
            SectionLinkHandler.fromId("flipboard/topic%2Fscience").navigate(app, "test")
            val root = Robolectric.buildActivity(SectionActivity::class.java, shadowOf(app).nextStartedActivity).setup().get().window.decorView
            // The test body runs only after the item numbered items is visible.
            idleUntil { "Story $items" in visibleTexts(root) }
            server.test(root)
        } finally {
            closeActivities()
            server.shutdown()
        }
    }

    /**
     * idleFor advances the main looper's clock by 20 ms on each round, so delayed posts also run.
     * The sleep gives other threads time to post their results.
     */
    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * view of the given type, or null if there is none.
     */
    private fun <T : View> View.find(type: Class<T>): T? = when {
        type.isInstance(this) -> type.cast(this)
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(type) }
        else -> null
    }

    @Test
    fun pullingToRefreshShowsANewServerItem() = withSection(2) { root ->
        state.addItem("flipboard/topic%2Fscience", "Breaking news", sourceURL = "https://example.com/new")
        val swipe = root.find(SwipeRefreshLayout::class.java)!!
        // The pull gesture ends in a view animation that Robolectric never draws; its end calls this listener.
        swipe.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idleUntil { "Breaking news" in visibleTexts(root) }
        assertTrue(visibleTexts(root).toString(), "Breaking news" in visibleTexts(root))
        // Story 2 appears exactly once, so the refresh did not add a second copy of the items
        // already shown.
        assertEquals(visibleTexts(root).toString(), 1, visibleTexts(root).count { it == "Story 2" })
        // The refresh indicator has to turn off once loading ends.
        until("the refresh ends") { !swipe.isRefreshing }
    }

    @Test
    fun scrollingToTheEndLoadsTheNextPageThenShowsTheEndMarker() = withSection(35) { root ->
        val list = root.find(RecyclerView::class.java)!!
        // Each round scrolls to the current last position, because the adapter's item count grows
        // as pages arrive. The loop stops once both Story 1 and the end marker are visible.
        idleUntil {
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            "Story 1" in visibleTexts(root) && "You're all caught up" in visibleTexts(root)
        }
        assertTrue(visibleTexts(root).toString(), "Story 1" in visibleTexts(root))
        assertTrue(visibleTexts(root).toString(), "You're all caught up" in visibleTexts(root))
    }
}
