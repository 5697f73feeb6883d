/*
 * Tests the board personalize sheet under Robolectric against StandInServer with a signed-in user.
 * Setup and teardown clear FavoritesManager, so favorites do not carry over between tests. Topic
 * chips are found by their TopicInfo tag and remote id with topicView. pick waits for each chip
 * and clicks it; a picked chip shows as selected. Dismissing the sheet is followed by waits on the
 * server's board state. The tests open the sheet from a board, from For You on Home, and from a
 * followed topic's page, and check whether a board is created or changed.
 */
package flipboard.gui.board

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import flipboard.R
import flipboard.app.FlipboardApplication
import flipboard.io.FavoritesManager
import flipboard.model.TocSection
import flipboard.model.TopicInfo
import flipboard.model.UserState
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import testing.signInTo
import testing.closeActivities
import testing.all
import testing.connectNetwork
import testing.idleUntil
import testing.startNext
import testing.tap
import testing.until
import testing.visibleTexts

/** Personalizing a board in its bottom sheet, against the stand-in server (signed in). */
@RunWith(RobolectricTestRunner::class)
class BoardCustomizePresenterTest {
    private val server = StandInServer()
    private val app = RuntimeEnvironment.getApplication() as FlipboardApplication

    @Before
    fun signIn() {
        // Clearing before sign-in keeps favorites from an earlier test out of this one.
        FavoritesManager.clearFavorites()
        app.signInTo(server)
    }

    @After
    fun stop() {
        closeActivities()
        server.shutdown()
        FavoritesManager.clearFavorites()
    }

    /**
     * Depth-first search for a visible view tagged with a TopicInfo of this remote id.
     */
    private fun topicView(view: View, remoteid: String): View? = when {
        (view.tag as? TopicInfo)?.remoteid == remoteid && view.visibility == View.VISIBLE -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { topicView(view.getChildAt(it), remoteid) }
        else -> null
    }

    @Test
    fun pickingATopicInTheCloudAndClosingTheSheetAddsItToTheBoard() {
        server.state.addSection("topic/science", "Science")
        server.state.addSection("topic/space", "Space")
        val board = server.state.addBoard("Science", sectionIds = listOf("topic/science"))
        val activity = Robolectric.buildActivity(HomeCarouselActivity::class.java, HomeCarouselActivity.buildIntent(app, "test", null)).setup().get()

        // Opens the sheet directly for a Section built from the server's board entry.
        BoardCustomizePresenter.show(activity, Section(board), UsageEvent.MethodEventData.overflow_menu, "test")
        val sheet = ShadowDialog.getLatestDialog()
        // The board's own sections are listed (picked) before the user picks more.
        idleUntil { topicView(sheet.window!!.decorView, "topic/space") != null && topicView(sheet.window!!.decorView, "topic/science")?.isSelected == true }
        val space = topicView(sheet.window!!.decorView, "topic/space")
        assertNotNull("the topic cloud shows the stand-in's topics", space)
        space!!.performClick()
        sheet.dismiss()

        val entry = server.state.board(board.boardId!!)!!
        // The board entry fetched above is read again on each check, so the wait sees the server's
        // later update.
        idleUntil { "topic/space" in entry.sectionIds }
        // The new pick is appended after the board's existing section.
        assertEquals(listOf("topic/science", "topic/space"), entry.sectionIds.toList())
    }

    /**
     * For each id in order, waits for its chip in the sheet and clicks it, so the picks reach the
     * board in that order.
     */
    private fun pick(sheet: View, vararg ids: String) = ids.forEach { id ->
        until("$id in the sheet") { topicView(sheet, id) != null }
        topicView(sheet, id)!!.performClick()
    }

    @Test
    fun personalizingForYouOnHomePutsABoardOfThePicksInItsPlaceWhoseSheetListsThemAndChangesIt() {
        // Three favorites, with "auth/flipboard/coverstories" as For You first. The test expects a
        // board to take that first place.
        listOf("auth/flipboard/coverstories" to "For You", "topic/space" to "Space", "topic/jazz" to "Jazz").forEach { (id, title) ->
            server.state.addSection(id, title)
            server.state.addFavorite(id)
        }
        server.state.addSection("topic/chess", "Chess")
        server.state.addSection("topic/art", "Art")
        server.state.addItem("topic/chess", "Chess story", sourceURL = "https://news.example/chess")
        connectNetwork()
        val home = Robolectric.buildActivity(HomeCarouselActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        val root = home.window.decorView
        // getGlobalVisibleRect returns true when some part of the view is visible. This picks the
        // personalize button of the page on screen among those of other pages.
        val onScreen = { view: View -> Rect().let { view.getGlobalVisibleRect(it) } }
        until("For You's personalize button") { root.all().any { it.id == R.id.section_header_personalize && onScreen(it) } }
        root.all().first { it.id == R.id.section_header_personalize && onScreen(it) }.performClick()
        pick(ShadowDialog.getLatestDialog().window!!.decorView, "topic/chess", "topic/art")
        ShadowDialog.getLatestDialog().dismiss()

        // A single board sits first among the favorites, and the two other favorites carry no
        // board id. This means the board replaced For You in place.
        until("a board in For You's place") { server.state.boards().size == 1 && server.state.favorites().map { it.boardId } == listOf(server.state.boards()[0].boardId, null, null) }
        val board = server.state.board(server.state.boards()[0].boardId!!)!!
        assertEquals(listOf("topic/chess", "topic/art"), board.sectionIds)
        val pager = root.findViewById<ViewPager>(R.id.home_carousel_viewpager)
        // Home's current page must be the new board and must show the seeded chess story.
        until("Home on the board, with its stories") { (pager.adapter as HomeCarouselAdapter).getSectionAt(pager.currentItem)?.boardId == board.toc.boardId && "Chess story" in visibleTexts(root) }

        root.findViewById<View>(R.id.home_carousel_header_edit_home).performClick()
        // Re-reads the latest dialog on every call, since Edit Home may still be laying out.
        val row = { ShadowDialog.getLatestDialog().window!!.decorView.all().filterIsInstance<BoardItemView>().firstOrNull() }
        until("its Edit Home row offers personalize") { row()?.personalizeButton?.isShown == true }
        row()!!.personalizeButton.performClick()
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        until("the picks listed") { topicView(sheet, "topic/chess")?.isSelected == true && topicView(sheet, "topic/art")?.isSelected == true }
        // Clicking an already selected pick removes it, leaving only chess.
        pick(sheet, "topic/art")
        ShadowDialog.getLatestDialog().dismiss()
        until("the board changed") { board.sectionIds == listOf("topic/chess") }
        assertEquals(1, server.state.boards().size)
    }

    @Test
    fun personalizingAFollowedTopicFromItsPageASecondTimeOpensOnItsBoardAndChangesThatBoard() {
        // Science is followed through the saved user state, so the Following tab has a Science
        // tile.
        server.state.saveUserState(server.state.account!!, UserState.Data(listOf(TocSection("topic/science").apply { title = "Science"; feedType = "topic" })))
        listOf("topic/science" to "Science", "topic/chess" to "Chess", "topic/space" to "Space", "topic/cooking" to "Cooking").forEach { (id, title) -> server.state.addSection(id, title) }
        connectNetwork()
        val home = Robolectric.buildActivity(HomeCarouselActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        // Science's page, opened from its tile on the Following tab; its Customize opens the sheet.
        val sheetOfSciencePage = {
            home.findViewById<ViewGroup>(R.id.bottom_nav_ui_bottom_nav).getChildAt(1).performClick()
            home.findViewById<View>(R.id.bottom_nav_ui_view_flipper).tap("Science")
            val page = startNext().window.decorView
            until("Customize") { page.findViewById<View>(R.id.section_header_personalize).isShown }
            page.findViewById<View>(R.id.section_header_personalize).performClick()
            ShadowDialog.getLatestDialog().window!!.decorView
        }
        pick(sheetOfSciencePage(), "topic/chess", "topic/space")
        ShadowDialog.getLatestDialog().dismiss()
        // Reopened as soon as the board made is on Home.
        until("a Science board on Home") { server.state.boards().singleOrNull()?.let { FavoritesManager.findSectionById(it.remoteid!!) } != null }
        val board = server.state.board(server.state.boards().single().boardId!!)!!

        // Opening the page again should show the sheet for the board that now exists, with its
        // picks selected.
        val sheet = sheetOfSciencePage()
        until("the picks listed") { topicView(sheet, "topic/chess")?.isSelected == true && topicView(sheet, "topic/space")?.isSelected == true }
        pick(sheet, "topic/cooking")
        ShadowDialog.getLatestDialog().dismiss()
        until("the board changed") { board.sectionIds == listOf("topic/chess", "topic/space", "topic/cooking") }
        assertEquals(1, server.state.boards().size)
        // Still one board and one favorite: the topic's board was changed rather than a second one
        // made.
        assertEquals(listOf(board.toc.boardId), server.state.favorites().map { it.boardId })
    }
}
