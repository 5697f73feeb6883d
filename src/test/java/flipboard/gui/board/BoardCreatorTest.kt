/*
 * Checks that tapping an editorial topic in Home's board creator makes a board rooted on that
 * topic and appends it to the favorites. until is redefined here to wait up to 15_000 per
 * condition.
 */
package flipboard.gui.board

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.ServerRule

@RunWith(RobolectricTestRunner::class)
class BoardCreatorTest {
    @get:Rule
    val rule = ServerRule()


    private fun until(what: String, condition: () -> Boolean) = testing.until(what, 15_000, condition)

    /**
     * Depth-first search for a TextView with exactly this text whose parent is a
     * BoardsRecyclerView, so that only creator rows match.
     */
    private fun rowIn(view: View, text: String): TextView? = when {
        view is TextView && view.text.toString() == text && view.parent is BoardsRecyclerView -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { rowIn(view.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun pickingATopicInTheBoardCreatorMakesABoardAndAddsItToHome() {
        val state = rule.server.state
        state.signIn()
        rule.manager.user.setUserId("1001")
        state.addSection("flipboard/topic%2Fscience", "Science")
        state.addFavorite("flipboard/topic%2Fscience")
        state.addSection("flipboard/topic%2Fastronomy", "Astronomy")
        // Astronomy is offered by the creator but is not a favorite. Science already is, so a new
        // board makes two favorites.
        state.editorialBoards += "flipboard/topic%2Fastronomy"

        val activity = Robolectric.buildActivity(HomeCarouselActivity::class.java).setup().get()
        until("the creator lists the topic") { rowIn(activity.window.decorView, "Astronomy") != null }
        rowIn(activity.window.decorView, "Astronomy")!!.performClick()

        until("a board on Home") { state.boards().isNotEmpty() && state.favorites().size == 2 }
        val board = state.boards().single()
        assertEquals("Astronomy", board.title)
        assertEquals("flipboard/topic%2Fastronomy", board.rootTopic?.remoteid)
        // The new board is added last, after Science.
        assertEquals(board.remoteid, state.favorites().last().remoteid)
    }
}
