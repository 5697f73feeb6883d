package flipboard.activities

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import flipboard.R
import flipboard.app.FlipboardApplication
import flipboard.gui.board.HomeCarouselActivity
import flipboard.gui.section.SectionLinkHandler
import flipboard.model.FeedSectionLink
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import testing.all
import testing.closeActivities
import testing.signInTo

/** Items opened from a section are in the reading history the profile tab opens; it searches and clears. */
@RunWith(RobolectricTestRunner::class)
class ViewHistoryActivityTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server, which stop then
     * shuts down.
     */
    private val server = StandInServer()
    private val app = RuntimeEnvironment.getApplication() as FlipboardApplication

    @After
    fun stop() {
        closeActivities()
        server.shutdown()
    }

    /**
     * Passes a 15-second limit to the shared helper.
     */
    private fun idleUntil(done: () -> Boolean) = testing.idleUntil(15_000, done)

    /** The titles in the activity's lists. */
    private fun listed(activity: Activity): Set<String> = activity.window.decorView.all().filterIsInstance<RecyclerView>()
        .filter { it.isShown }.flatMap { it.all() }.filterIsInstance<TextView>().map { it.text.toString() }.toSet()

    /**
     * Clicking the history entry on home only records an intent, and the activity is built from
     * it. It is called twice, and each call builds a new activity.
     */
    private fun openHistory(home: HomeCarouselActivity): ViewHistoryActivity {
        home.findViewById<View>(R.id.profile_tab_view_history).performClick()
        val intent = shadowOf(home).nextStartedActivity
        return Robolectric.buildActivity(ViewHistoryActivity::class.java, intent).setup().get()
    }

    @Test
    fun openedItemsAreListedSearchableAndCleared() {
        app.signInTo(server)
        // Only the first item has an author section link, which its history row shows as the
        // publisher.
        server.state.addItem("flipboard/topic%2Fscience", "A comet returns", sourceURL = "https://example.com/comet").authorSectionLink =
            FeedSectionLink().apply { type = "author"; remoteid = "flipboard/author%2Fcomets"; title = "Comet Weekly"; sourceURL = "https://example.com/comets" }
        server.state.addItem("flipboard/topic%2Fscience", "Tides explained", sourceURL = "https://example.com/tides")

        SectionLinkHandler.fromId("flipboard/topic%2Fscience").navigate(app, "test")
        val section = Robolectric.buildActivity(SectionActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val titles = setOf("A comet returns", "Tides explained")
        idleUntil { listed(section).containsAll(titles) }
        // Clicks only the visible rows whose texts include one of the two titles, so each item is
        // opened once.
        section.window.decorView.all().filterIsInstance<RecyclerView>().single { it.isShown }.let { list ->
            (0 until list.childCount).map { list.getChildAt(it) }.filter { it.all().any { v -> v is TextView && v.text.toString() in titles } }
        }.forEach { it.performClick() }

        val home = Robolectric.buildActivity(HomeCarouselActivity::class.java,
            HomeCarouselActivity.buildIntent(app, "test", HomeCarouselActivity.CarouselTarget.FourthPageTarget())).setup().get()
        var history = openHistory(home)
        idleUntil { listed(history).containsAll(titles) }
        assertEquals(titles, listed(history).intersect(titles))
        // A row names its publisher: the author's section, not its address.
        assertTrue(listed(history).toString(), listed(history).any { it.startsWith("Comet Weekly · ") })

        history.findViewById<View>(R.id.view_history_action_bar_search_button).performClick()
        history.findViewById<TextView>(R.id.view_history_action_bar_search_edit_text).text = "tide"
        // The search text "tide" matches only "Tides explained", so the wait ends when the comet
        // item is gone.
        idleUntil { "A comet returns" !in listed(history) }
        assertEquals(setOf("Tides explained"), listed(history).intersect(titles))

        // Back is pressed before the clear button is used.
        history.onBackPressedDispatcher.onBackPressed()
        history.findViewById<View>(R.id.view_history_action_bar_clear_button).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The clear runs as a db task; its last step marks the history empty.
        idleUntil { !app.appManager.sharedPreferences.getBoolean("view_history_has_items", true) }
        // History is opened again once the flag reads false, so the new screen loads after the
        // clear has finished.
        history = openHistory(home)
        val emptyMessage = history.getString(R.string.empty_state_message)
        // The wait needs both the refresh spinner stopped and the empty message shown. The next
        // check confirms that neither title is still listed.
        idleUntil {
            history.window.decorView.all().none { it is SwipeRefreshLayout && it.isRefreshing } &&
                history.window.decorView.all().any { it is TextView && it.isShown && it.text.toString() == emptyMessage }
        }
        assertEquals(emptySet<String>(), listed(history).intersect(titles))
    }
}
