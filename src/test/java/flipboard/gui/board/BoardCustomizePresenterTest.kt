package flipboard.gui.board

import android.view.View
import android.view.ViewGroup
import flipboard.app.FlipboardApplication
import flipboard.model.TopicInfo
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
import testing.idleUntil

/** Personalizing a board in its bottom sheet, against the stand-in server (signed in). */
@RunWith(RobolectricTestRunner::class)
class BoardCustomizePresenterTest {
    private val server = StandInServer()
    private val app = RuntimeEnvironment.getApplication() as FlipboardApplication

    @Before
    fun signIn() {
        app.signInTo(server)
    }

    @After
    fun stop() {
        closeActivities()
        server.shutdown()
    }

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

        BoardCustomizePresenter.show(activity, Section(board), UsageEvent.MethodEventData.overflow_menu, "test")
        val sheet = ShadowDialog.getLatestDialog()
        idleUntil { topicView(sheet.window!!.decorView, "topic/space") != null }
        val space = topicView(sheet.window!!.decorView, "topic/space")
        assertNotNull("the topic cloud shows the stand-in's topics", space)
        space!!.performClick()
        sheet.dismiss()

        val entry = server.state.board(board.boardId!!)!!
        idleUntil { "topic/space" in entry.sectionIds }
        assertEquals(listOf("topic/science", "topic/space"), entry.sectionIds.toList())
    }
}
