/*
 * Drives HomeCarouselActivity's Following tab against a StandInServer. The tests check that
 * followed sections show as grid tiles in order and that a tile starts SectionActivity. They also
 * check that follows made from a searched section's page reach the account's saved state and come
 * back from it. signIn gives each test a signed-in user on a fresh server, and stop closes
 * activities before shutting that server down. Helpers walk the view tree: findGrid finds the
 * tab's RecyclerView, titles reads its attached tiles and savedTitles reads the server's copy of
 * the account's sections under its lock.
 */
package toc

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.time.Duration
import testing.closeActivities
import testing.connectNetwork
import testing.forgetConfig
import testing.signInTo
import testing.startNext
import testing.tap
import testing.texts
import testing.until
import testing.visibleTexts
import testing.search

/** The home screen's following tab: the user's followed sections as tiles, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class TocPresenterTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own server.
     */
    private val server = StandInServer()
    private val app = RuntimeEnvironment.getApplication() as FlipboardApplication

    @Before
    fun signIn() {
        // Favorites are held in memory and in storage across tests, so each test starts without
        // them.
        FavoritesManager.clearFavorites()
        // Another test's parsed config (search among it) outlives it.
        forgetConfig()
        app.signInTo(server)
    }

    @After
    fun stop() {
        // Activities are closed before the server goes away, so none still reacts to events
        // against a stopped server.
        closeActivities()
        server.shutdown()
        FavoritesManager.clearFavorites()
    }

    /**
     * Reads only tiles currently attached to the RecyclerView, in child order; tiles scrolled off
     * or not yet bound are absent.
     */
    private fun titles(grid: RecyclerView): List<String> =
        (0 until grid.childCount).flatMap { i -> texts(grid.getChildAt(i)) }

    /**
     * Depth-first search that returns the first RecyclerView, or null when the subtree holds none.
     */
    private fun findGrid(view: View): RecyclerView? = when (view) {
        is RecyclerView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findGrid(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Returns the controller rather than the activity, so tests can destroy Home when done.
     */
    private fun launchHome() = Robolectric.buildActivity(HomeCarouselActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()

    /** Taps Home's Following tab and returns its grid of tiles. */
    private fun followingGrid(home: Activity): RecyclerView {
        // Child 1 of the bottom navigation is the Following tab; child 1 of the flipper is its
        // page.
        home.findViewById<ViewGroup>(R.id.bottom_nav_ui_bottom_nav).getChildAt(1).performClick()
        return findGrid(home.findViewById<ViewFlipper>(R.id.bottom_nav_ui_view_flipper).getChildAt(1))!!
    }

    /** Searches [query] from Home's search tab and opens the result [title]; returns its screen. */
    private fun openFromSearch(home: Activity, query: String, title: String): View {
        // Child 2 is the search tab; tapping its field asks for the search screen, which startNext
        // then builds.
        home.findViewById<ViewGroup>(R.id.bottom_nav_ui_bottom_nav).getChildAt(2).performClick()
        home.findViewById<View>(R.id.search_tab_field).performClick()
        val search = startNext().findViewById<EditText>(R.id.search_view_input)
        search.search(query)
        // tap waits until the title is visible, then clicks its nearest ancestor with a click
        // listener.
        search.rootView.tap(title)
        return startNext().window.decorView
    }

    private fun topic(name: String, title: String) = TocSection("topic/$name").apply { this.title = title; feedType = "topic" }

    /** The titles of the sections the stand-in keeps in the account's state. */
    private fun savedTitles(): List<String?> = synchronized(server.state) { server.state.account!!.userState?.tocSections.orEmpty().map { it.title } }

    /** Starts Home for the account whose saved state holds Science, with Chess to be found, and waits for Science on the Following tab. */
    private fun launchWithScienceSaved(): Pair<ActivityController<HomeCarouselActivity>, RecyclerView> {
        val state = server.state
        // Seeds the saved state with Science, a Chess section that search can find, and a News
        // favorite.
        state.saveUserState(state.account!!, UserState.Data(listOf(topic("science", "Science"))))
        state.addSection("flipboard/topic%2Fchess", "Chess")
        state.addFavorite("flipboard/topic%2Fnews", "News")
        connectNetwork()
        val launched = launchHome()
        val grid = followingGrid(launched.get())
        // The account's state is read back at the start.
        until("the account's follows") { titles(grid) == listOf("Science") }
        return launched to grid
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
        // Started through buildIntent rather than the launch intent, with the sections already
        // added on the user.
        val activity = Robolectric.buildActivity(HomeCarouselActivity::class.java, HomeCarouselActivity.buildIntent(app, "test", null)).setup().get()

        activity.findViewById<ViewGroup>(R.id.bottom_nav_ui_bottom_nav).getChildAt(1).performClick()
        val grid = findGrid(activity.findViewById<ViewFlipper>(R.id.bottom_nav_ui_view_flipper).getChildAt(1))!!
        val deadline = System.currentTimeMillis() + 10_000
        // Same wall-clock pump-and-sleep wait as elsewhere; the exact list also shows that Art,
        // opened but not followed, stays off the grid.
        while (titles(grid) != listOf("Science", "Travel") && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(listOf("Science", "Travel"), titles(grid))

        // Child 1 is the Travel tile; Robolectric records the started intent rather than launching
        // it.
        grid.getChildAt(1).performClick()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(SectionActivity::class.java.name, started.component?.className)
        assertEquals("topic/travel", started.getStringExtra(SectionActivity.EXTRA_SECTION_ID))
    }

    @Test
    fun aTopicFoundInSearchOffersFollowOnItsFirstVisitAndTheFollowIsListedAndSentWithTheAccountsOwn() {
        val state = server.state
        // Gives Chess's feed an item, so the test can wait until the feed has loaded.
        state.addItem("flipboard/topic%2Fchess", "Opening ideas", sourceURL = "https://news.example/chess")
        val (launched, grid) = launchWithScienceSaved()

        val chess = openFromSearch(launched.get(), "chess", "Chess")
        until("Chess's feed") { "Opening ideas" in visibleTexts(chess) }
        chess.tap(app.getString(R.string.follow_button))

        // Switches back to the Following tab; the same RecyclerView instance is reused, so grid
        // still points at it.
        followingGrid(launched.get())
        until("Chess followed") { titles(grid) == listOf("Science", "Chess") }
        until("sent with the account's state") { savedTitles() == listOf("Science", "Chess") }
        // The follow was the one put: Home's and Chess's refreshes changed nothing followed.
        assertEquals(2, synchronized(state) { state.account!!.stateRevision })
        launched.destroy()
    }

    @Test
    fun aTopicFollowedAtOnceOnAStartForAnAccountWithNothingSavedReachesItAndStaysFollowedOnAHome16MinutesLater() {
        server.state.addSection("flipboard/topic%2Fchess", "Chess")
        server.state.addFavorite("flipboard/topic%2Fnews", "News")
        server.state.addItem("flipboard/topic%2Fnews", "Markets calm", sourceURL = "https://news.example/markets")
        connectNetwork()
        val first = launchHome()
        // Follows Chess at once, before Home has had time to settle.
        openFromSearch(first.get(), "chess", "Chess").tap(app.getString(R.string.follow_button))
        until("sent to the account") { savedTitles() == listOf("Chess") }
        first.destroy()

        // Advances the main looper's clock by 16 minutes; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16))
        val later = launchHome()
        // This Home reads the account's state again; its feed comes after.
        until("the new Home's feed") { "Markets calm" in visibleTexts(later.get().window.decorView) }
        val grid = followingGrid(later.get())
        until("still followed") { titles(grid) == listOf("Chess") }
        // The new Home must not have replaced the saved follows with an empty list.
        assertEquals(listOf("Chess"), savedTitles())
        later.destroy()
    }

    @Test
    fun aFollowReadFromTheAccountShowsOnTheOpenedSectionsButtonAndBarAndATapDoesWhatItSays() {
        val state = server.state
        val (launched, grid) = launchWithScienceSaved()
        // Another device follows Chess; opening it reads the account's newer state.
        state.saveUserState(state.account!!, UserState.Data(listOf(topic("science", "Science"), TocSection("flipboard/topic%2Fchess").apply { title = "Chess"; feedType = "topic" })))
        val chess = openFromSearch(launched.get(), "chess", "Chess")
        // The header bar's Following mark and Customize go with the follow, however it changes.
        val bar = { listOf(R.id.section_header_following, R.id.section_header_personalize).map { chess.findViewById<View>(it).isShown } }
        // The button may not exist until the header is laid out, hence the null-safe text check
        // below.
        val button = { chess.findViewById<TextView>(R.id.topic_header_follow_button) }
        until("Following shown") { button()?.text == app.getString(R.string.following_button) && bar() == listOf(true, true) }
        // The first click unfollows, since the section starts followed; the second click at the
        // end follows again.
        button().performClick()

        until("unfollowed on the account") { savedTitles() == listOf("Science") }
        until("Following and Customize gone") { bar() == listOf(false, false) }
        followingGrid(launched.get())
        until("unfollowed here") { titles(grid) == listOf("Science") }
        button().performClick()
        until("Following and Customize back") { bar() == listOf(true, true) }
        launched.destroy()
    }

    @Test
    fun aSectionSavedOnTheAccountElsewhereIsListedHereAndAFollowMadeMeanwhileIsKeptOnBoth() {
        val state = server.state
        val (launched, grid) = launchWithScienceSaved()

        val chess = openFromSearch(launched.get(), "chess", "Chess")
        // Another device adds Gardening to the account's state while Chess is followed here.
        state.saveUserState(state.account!!, UserState.Data(listOf(topic("science", "Science"), topic("gardening", "Gardening"))))
        chess.tap(app.getString(R.string.follow_button))

        followingGrid(launched.get())
        val all = setOf("Science", "Gardening", "Chess")
        // Sets, because only membership is checked here, not order.
        until("listed here") { titles(grid).toSet() == all }
        until("kept on the account") { savedTitles().toSet() == all }
        launched.destroy()
    }
}
