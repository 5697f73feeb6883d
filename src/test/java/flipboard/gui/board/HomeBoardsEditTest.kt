/*
 * Tests Home's boards as edited from the app's own screens, under Robolectric against
 * StandInServer with a signed-in user. Setup clears favorites and the process-wide parsed config
 * through reflection, signs in and seeds three topics; teardown clears both again. Helpers find
 * views by type and predicate, tap by visible text in a root or any shown dialog, and run looper
 * frames for layout and animation. The tests cover topic headers, franchise cards, Edit Home drag
 * and remove, personalize search, state restore, a full Home, and back-to-top with undo. Each
 * checks the server's state or the views.
 */
package flipboard.gui.board

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import flipboard.R
import flipboard.activities.SectionActivity
import flipboard.app.FlipboardApplication
import flipboard.io.FavoritesManager
import flipboard.model.ConfigSetting
import flipboard.model.FeedItem
import flipboard.model.FeedSectionLink
import flipboard.model.TopicInfo
import flipboard.service.ConfigRepository
import flipboard.service.Section
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import testing.signInTo
import testing.awaitOnMain
import testing.closeActivities
import testing.connectNetwork
import testing.until
import testing.visibleTexts
import topic.header.TopicHeaderView
import java.time.Duration

/** Home's boards edited from the app's own screens, against the stand-in server (signed in). */
@RunWith(RobolectricTestRunner::class)
class HomeBoardsEditTest {
    private val server = StandInServer()
    private val state = server.state
    private val app = RuntimeEnvironment.getApplication() as FlipboardApplication
    /** The parsed config is kept for the whole process; each test starts and ends without it. */
    private val cachedConfig = Class.forName("flipboard.service.ConfigRepositoryKt").getDeclaredField("cachedConfig").apply { isAccessible = true }

    @Before
    fun signIn() {
        FavoritesManager.clearFavorites()
        cachedConfig.set(null, null)
        app.signInTo(server)
        // 1500 followers appears in the header as "1.5k followers".
        state.addSection(SCIENCE, "Science", followers = 1500)
        state.addSection(ART, "Art")
        state.addSection(TRAVEL, "Travel")
    }

    @After
    fun stop() {
        closeActivities()
        server.shutdown()
        FavoritesManager.clearFavorites()
        cachedConfig.set(null, null)
    }

    private fun home(): View =
        Robolectric.buildActivity(HomeCarouselActivity::class.java, HomeCarouselActivity.buildIntent(app, "test", null)).setup().get().window.decorView

    /** The page of Science, a topic the user follows. */
    private fun topicPage(): View {
        // Follows Science before its page opens, so the header shows the following state.
        app.appManager.user.addSection(Section(SCIENCE, "topic", "Science", "flipboard", null, false), -2, true, true, "test", null, null)
        return Robolectric.buildActivity(SectionActivity::class.java,
            Intent(app, SectionActivity::class.java).putExtra(SectionActivity.EXTRA_SECTION_ID, SCIENCE)).setup().get().window.decorView
    }

    /**
     * Depth-first search for the first view of the given type that matches where, checking each
     * view before its children.
     */
    private fun <T : View> find(view: View, type: Class<T>, where: (T) -> Boolean = { true }): T? = when {
        type.isInstance(view) && where(type.cast(view)!!) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), type, where) }
        else -> null
    }

    /** Taps the view showing [text] (or the row holding it) in [root] or else in a shown dialog. */
    private fun tap(text: String, root: View? = null) {
        // The given root is searched before any shown dialog.
        val roots = listOfNotNull(root) + ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }
        var view: View? = roots.firstNotNullOfOrNull { r -> find(r, TextView::class.java) { it.text.toString() == text && it.isShown } }
        // Climbs from the matched text to the nearest ancestor with a click listener. If none has
        // one, view ends up null and the next line throws.
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        view!!.performClick()
        // Idles so the click's effects are done before the caller's next check.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Lets the main looper's clock run on, so frames (layout, animations) happen. */
    private fun frames(): Unit = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /**
     * Sends a single-pointer event with down time and event time both set to now, then idles the
     * looper.
     */
    private fun touch(list: RecyclerView, action: Int, x: Float, y: Float) {
        list.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theFollowedTopicsPageShowsItsTopicHeaderWhichOpensPersonalizeAndTwoPicksMakeABoardOnHome() {
        val header = find(topicPage(), TopicHeaderView::class.java)!!
        val shown = visibleTexts(header)
        assertTrue(shown.toString(), shown.any { it.contains("Science") } && app.getString(R.string.following_button) in shown)
        until("the follower count") { "1.5k followers" in visibleTexts(header) }
        tap(app.getString(R.string.topic_header_personalize), header)
        until("the personalize sheet") { ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<View>(R.id.board_customize_cloud) != null } }
        val sheet = ShadowDialog.getLatestDialog()
        val topic = { id: String -> find(sheet.window!!.decorView, View::class.java) { (it.tag as? TopicInfo)?.remoteid == id && it.isShown } }
        listOf(ART, TRAVEL).forEach { id -> until("$id in the sheet") { topic(id) != null }; topic(id)!!.performClick() }
        sheet.dismiss()
        // The board made from the picks is the only board and the only favorite.
        until("a board of the picks on Home") { state.boards().singleOrNull()?.let { state.favorites().map { f -> f.remoteid } == listOf(it.remoteid) } == true }
        assertEquals(listOf(ART, TRAVEL), state.board(state.boards().single().boardId!!)!!.sectionIds)
    }

    @Test
    fun aTopicOpenedTwiceIsNotFollowedUntilItsHeaderFollowsIt() {
        // Each call opens a new page for Science, which the user does not follow.
        val open = { Robolectric.buildActivity(SectionActivity::class.java, Intent(app, SectionActivity::class.java).putExtra(SectionActivity.EXTRA_SECTION_ID, SCIENCE)).setup().get().window.decorView }
        open()
        // The first visit makes the user know Science as a topic. The second visit must still
        // offer Follow.
        until("the feed made it a topic") { app.appManager.user.findSection(SCIENCE)?.isTopic == true }
        val header = find(open(), TopicHeaderView::class.java)!!
        assertTrue(visibleTexts(header).toString(), app.getString(R.string.follow_button) in visibleTexts(header))
        tap(app.getString(R.string.follow_button), header)
        // tap idles the looper, so the header already shows Following.
        assertTrue(visibleTexts(header).toString(), app.getString(R.string.following_button) in visibleTexts(header))
    }

    @Test
    fun unfollowingATopicFromItsHeaderDeletesTheBoardsBuiltOnItAndTheirHomeEntries() {
        // Only this board has Science as its root topic. The other board also uses Art but must
        // survive the unfollow.
        val board = state.addBoard("My science", sectionIds = listOf(ART), rootTopic = SCIENCE)
        val other = state.addBoard("Paintings", sectionIds = listOf(ART))
        state.addFavorite(board.remoteid!!)
        FavoritesManager.fetchFavorites().test().awaitOnMain()
        // Waits until Home's copy of the board knows its root topic, which the unfollow depends
        // on.
        until("Home learned the board's topic") { FavoritesManager.findSectionById(board.remoteid!!)?.meta?.rootTopic != null }
        tap(app.getString(R.string.following_button), find(topicPage(), TopicHeaderView::class.java)!!)
        until("the topic's board deleted") { state.board(board.boardId!!) == null && state.favorites().isEmpty() }
        assertEquals(listOf(other.boardId), state.boards().map { it.boardId })
    }

    @Test
    fun aFranchiseCardRemovesItsSourceFromTheBoardAfterTheConfirm() {
        state.addItem(ART, "A gallery opens", sourceURL = "https://news.example/gallery")
        // A group item whose opt-out link points at Science. Removing it takes Science off the
        // board.
        state.addItem(SCIENCE, FeedItem("group").apply {
            id = "picks"
            title = "Science picks"
            items = listOf(FeedItem(FeedItem.TYPE_POST).apply { id = "comet"; title = "A comet returns"; sourceURL = "https://news.example/comet" })
            optOutSectionLink = FeedSectionLink().apply { remoteid = SCIENCE; title = "Science" }
        })
        val board = state.addBoard("Space", sectionIds = listOf(SCIENCE, ART))
        state.addFavorite(board.remoteid!!)
        val root = home()
        // Runs frames in each check so the feed gets laid out and drawn.
        until("the franchise card") { frames(); "Science picks" in visibleTexts(root) }
        tap("Science picks", root)
        tap(app.getString(R.string.remove_content_item_format, "Science picks"))
        // Before the confirm, the board is unchanged.
        assertEquals(listOf(SCIENCE, ART), state.board(board.boardId!!)!!.sectionIds)
        tap(app.getString(R.string.remove))
        // Reads the board under the state object's lock while the server may be changing it.
        until("Science taken off the board") { synchronized(state) { state.board(board.boardId!!)!!.sectionIds == listOf(ART) } }
    }

    @Test
    fun editHomeMovesADraggedRowAndRemovesARow() {
        listOf(SCIENCE, ART, TRAVEL).forEach { state.addFavorite(it) }
        val root = home()
        root.findViewById<View>(R.id.home_carousel_header_edit_home).performClick()
        lateinit var list: RecyclerView
        until("the Edit Home rows") {
            // Returns false to keep waiting until a shown dialog holds a list with three children.
            list = ShadowDialog.getShownDialogs().firstNotNullOfOrNull { find(it.window!!.decorView, RecyclerView::class.java) { rv -> rv.childCount == 3 } } ?: return@until false
            list.getChildAt(0) is BoardItemView
        }
        val first = list.getChildAt(0) as BoardItemView
        val handle = first.reorderHandleView
        val x = handle.left + handle.width / 2f
        val y = handle.top + handle.height / 2f
        // Pressing the first row's handle at its centre and moving 0.6 and then 1.3 row heights
        // down drags Science past Art. The order expected afterwards is Art, Science, Travel.
        touch(list, MotionEvent.ACTION_DOWN, x, y)
        touch(list, MotionEvent.ACTION_MOVE, x, y + first.height * 0.6f)
        touch(list, MotionEvent.ACTION_MOVE, x, y + first.height * 1.3f)
        touch(list, MotionEvent.ACTION_UP, x, y + first.height * 1.3f)
        // Twenty frames of 50 ms give the drag and its animation 1000 ms of looper time.
        repeat(20) { frames() }
        until("moved on the server") { state.favorites().map { it.remoteid } == listOf(ART, SCIENCE, TRAVEL) }
        // The move reloads Home's list afterwards; a user's next tap comes after it.
        until("the app has the moved list") { frames(); FavoritesManager.getFavoritesVersion() == state.favoritesVersion }

        val row = find(list, BoardItemView::class.java) { it.titleTextView.text == "Travel" }!!
        // Removing Travel leaves Art and Science in that order.
        row.removeButton.performClick()
        until("removed from Home") { state.favorites().map { it.remoteid } == listOf(ART, SCIENCE) }
        until("the row gone") { frames(); list.childCount == 2 }
    }

    @Test
    fun personalizeFromEditHomeSearchesTopicsWithTheServersConfig() {
        state.addFavorite(state.addBoard("My science", sectionIds = listOf(SCIENCE)).remoteid!!)
        connectNetwork()
        // The manager's config file outlives one test; a started process fetches it afresh.
        app.appManager.getRemoteConfigFile("config.json").reload()
        // The search takes its counts from the config read when it runs, as a started app has it.
        until("the server's config") { ConfigRepository.config.forYouSearchTopicDisplayCount == 3 }
        home().findViewById<View>(R.id.home_carousel_header_edit_home).performClick()
        lateinit var row: BoardItemView
        // Keeps waiting until a shown dialog holds a BoardItemView, then keeps it.
        until("the Edit Home row") { row = ShadowDialog.getShownDialogs().firstNotNullOfOrNull { find(it.window!!.decorView, BoardItemView::class.java) } ?: return@until false; true }
        row.personalizeButton.performClick()
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        sheet.findViewById<EditText>(R.id.board_customize_search).setText("Travel")
        // Frames run in each check so the search results get laid out.
        until("Travel among the search results") { frames(); visibleTexts(sheet).let { app.getString(R.string.search_results_title) in it && it.any { t -> "Travel" in t } } }
    }

    @Test
    fun aHomeRestoredAfterTheProcessEndedReturnsToTheBoardItShowed() {
        listOf(SCIENCE, ART).forEach { state.addFavorite(it) }
        connectNetwork()
        val pager = { root: View -> find(root, ViewPager::class.java)!! }
        val first = Robolectric.buildActivity(HomeCarouselActivity::class.java, HomeCarouselActivity.buildIntent(app, "test", null)).setup()
        // The pager needs more than two pages before page 1 can be selected.
        until("Home's boards") { (pager(first.get().window.decorView).adapter?.count ?: 0) > 2 }
        // Selects page 1 without animation, which the test expects to hold Art.
        pager(first.get().window.decorView).setCurrentItem(1, false)
        val saved = Bundle().also { first.saveInstanceState(it) }
        // A new Home set up from the saved bundle stands for the process coming back. It must
        // return to page 1.
        val again = Robolectric.buildActivity(HomeCarouselActivity::class.java, HomeCarouselActivity.buildIntent(app, "test", null)).setup(saved)
        until("back on Art") { frames(); pager(again.get().window.decorView).currentItem == 1 }
    }

    @Test
    fun aFullHomeOffersToMakeRoomAndThenAddsTheNewBoard() {
        state.addFavorite(ART)
        // With room for one favorite, Home is already full with Art.
        state.maxFavorites = 1
        state.editorialBoards += SCIENCE
        val root = home()
        lateinit var row: TextView
        until("the creator lists Science") { row = find(root, TextView::class.java) { it.text == "Science" && it.parent is BoardsRecyclerView } ?: return@until false; true }
        row.performClick()
        until("the full alert") { frames(); ShadowDialog.getShownDialogs().any { it.isShowing && "Home is full" in visibleTexts(it.window!!.decorView) } }
        tap(app.getString(R.string.favorites_full_alert_action))
        lateinit var picker: ListView
        // Waits until the picker lists Home's single entry, Art.
        until("the Home picker") { picker = ShadowDialog.getShownDialogs().firstNotNullOfOrNull { find(it.window!!.decorView, ListView::class.java) } ?: return@until false; frames(); picker.childCount == 1 }
        picker.performItemClick(picker.getChildAt(0), 0, 0)
        // Confirms removing Art so the new board takes its place.
        tap(app.getString(R.string.remove))
        until("the new board on Home instead of Art") { state.favorites().map { it.feedType } == listOf("board") }
    }

    @Test
    fun backOnAScrolledBoardJumpsToTopAndTheSnackbarsUndoReturns() {
        // Sets the config directly, with an undo threshold of 3.
        cachedConfig.set(null, ConfigSetting().apply { disableUserCommsApi = true; undoScrollToTopThreshold = 3 })
        (1..20).forEach { state.addItem(SCIENCE, "Story $it", sourceURL = "https://news.example/$it") }
        state.addFavorite(SCIENCE)
        val activity = Robolectric.buildActivity(HomeCarouselActivity::class.java, HomeCarouselActivity.buildIntent(app, "test", null)).setup().get()
        val root = activity.window.decorView
        until("the board's stories") { "Story 20" in visibleTexts(root) }
        val feed = find(root, RecyclerView::class.java) { it.adapter?.itemCount ?: 0 >= 20 }!!
        // Runs frames so the scroll is laid out, then reads the first visible position.
        val first = { frames(); (feed.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() }
        feed.scrollToPosition(10)
        val scrolled = first()
        // The scroll must pass the threshold of 3, so that back jumps to the top and offers undo.
        assertTrue(scrolled > 3)

        activity.onBackPressedDispatcher.onBackPressed()
        until("back at the top") { first() == 0 }
        // Undo is tapped by its text in the snackbar, inside Home's root view.
        tap(app.getString(R.string.undo), root)
        until("back where the user was") { first() == scrolled }
    }

    private companion object {
        /**
         * Remote ids of the three seeded topics, shared by every test.
         */
        const val SCIENCE = "flipboard/topic%2Fscience"
        const val ART = "flipboard/topic%2Fart"
        const val TRAVEL = "flipboard/topic%2Ftravel"
    }
}
