package toc

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ViewFlipper
import androidx.recyclerview.widget.RecyclerView
import flipboard.R
import flipboard.activities.SectionActivity
import flipboard.app.FlipboardApplication
import flipboard.gui.board.HomeCarouselActivity
import flipboard.io.FavoritesManager
import flipboard.model.Image
import flipboard.model.TocSection
import flipboard.model.UserState
import flipboard.service.Section
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import testing.connectNetwork
import testing.signInTo
import testing.startNext
import testing.tap
import testing.texts
import testing.until

/** The home screen's following tab: the user's followed sections as tiles, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class TocPresenterTest {
    private val server = StandInServer()
    private val app = RuntimeEnvironment.getApplication() as FlipboardApplication

    @Before
    fun signIn() {
        FavoritesManager.clearFavorites()
        app.signInTo(server)
    }

    @After
    fun stop() {
        server.shutdown()
        FavoritesManager.clearFavorites()
    }

    private fun titles(grid: RecyclerView): List<String> =
        (0 until grid.childCount).flatMap { i -> texts(grid.getChildAt(i)) }

    private fun findGrid(view: View): RecyclerView? = when (view) {
        is RecyclerView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findGrid(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun theFollowingTabShowsTheFollowedSectionsAndATileOpensItsSection() {
        val user = app.appManager.user
        listOf("topic/science" to "Science", "topic/travel" to "Travel").forEach { (id, title) ->
            // A tile with an image loads it through the app's one image loader.
            val section = Section(id, "topic", title, "flipboard", null, false).apply { tocSection.image = Image(server.baseUrl() + "images/$title") }
            user.addSection(section, -2, true, true, "test", null, null)
        }
        // Opened, as SectionActivity does, but not followed.
        user.findOrCreateSection("topic/art", "topic", "Art", "flipboard", null, true)
        val activity = Robolectric.buildActivity(HomeCarouselActivity::class.java, HomeCarouselActivity.buildIntent(app, "test", null)).setup().get()

        activity.findViewById<ViewGroup>(R.id.bottom_nav_ui_bottom_nav).getChildAt(1).performClick()
        val grid = findGrid(activity.findViewById<ViewFlipper>(R.id.bottom_nav_ui_view_flipper).getChildAt(1))!!
        val deadline = System.currentTimeMillis() + 10_000
        while (titles(grid) != listOf("Science", "Travel") && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(listOf("Science", "Travel"), titles(grid))

        grid.getChildAt(1).performClick()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(SectionActivity::class.java.name, started.component?.className)
        assertEquals("topic/travel", started.getStringExtra(SectionActivity.EXTRA_SECTION_ID))
    }

    @Test
    fun aTopicFoundInSearchOffersFollowOnItsFirstVisitAndTheFollowIsListedAndSentWithTheAccountsOwn() {
        val state = server.state
        state.saveUserState(state.account!!, UserState.Data(listOf(TocSection("topic/science").apply { title = "Science"; feedType = "topic" })))
        state.addSection("flipboard/topic%2Fchess", "Chess")
        state.addFavorite("flipboard/topic%2Fnews", "News")
        connectNetwork()
        val launched = Robolectric.buildActivity(HomeCarouselActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        val home = launched.get()
        val tabs = home.findViewById<ViewGroup>(R.id.bottom_nav_ui_bottom_nav)
        tabs.getChildAt(1).performClick()
        val grid = findGrid(home.findViewById<ViewFlipper>(R.id.bottom_nav_ui_view_flipper).getChildAt(1))!!
        // Home's board feed names the account's newer state, which is read back.
        until("the account's follows") { titles(grid) == listOf("Science") }

        tabs.getChildAt(2).performClick()
        home.findViewById<View>(R.id.search_tab_field).performClick()
        val search = startNext().findViewById<EditText>(R.id.search_view_input)
        search.setText("chess")
        search.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        search.rootView.tap("Chess")
        startNext().window.decorView.tap(app.getString(R.string.follow_button))

        tabs.getChildAt(1).performClick()
        until("Chess followed") { titles(grid) == listOf("Science", "Chess") }
        until("sent with the account's state") { synchronized(state) { state.account!!.userState!!.tocSections.map { it.title } } == listOf("Science", "Chess") }
        launched.destroy()
    }
}
