package app.commentary

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.DialogFragment
import comments.CommentActions
import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.model.UserService
import flipboard.service.Section
import java.time.Duration
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import testing.ServerRule

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1600dp")
class CommentarySheetTest {
    @get:Rule
    val rule = ServerRule()

    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    @OptIn(InternalComposeUiApi::class)
    private fun nodes(root: View): List<SemanticsNode> =
        views(root).filterIsInstance<ViewRootForTest>().flatMap { walk(it.semanticsOwner.unmergedRootSemanticsNode) }

    private fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { walk(it) }

    private fun texts(root: View): List<String> =
        nodes(root).flatMap { n -> n.config.getOrNull(SemanticsProperties.Text)?.map { it.text }.orEmpty() } +
            views(root).filterIsInstance<TextView>().map { it.text.toString() }

    /** Runs the main looper and draws the sheet's window: Compose lays a changed list out on the next draw. */
    private fun waitFor(root: () -> View, what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            root().takeIf { it.width > 0 }?.let { it.draw(Canvas(Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888))) }
            Thread.sleep(20)
        }
        assertTrue(what, condition())
    }

    @Test
    fun aCardsCommentActionOpensTheThreadAndAPostedCommentIsReadBack() {
        val state = rule.server.state
        val writer = state.addAccount(2002, "writer", "Other Writer", null, null)
        state.signIn()
        state.addComment("sid-1", "First comment from the server", null, writer)
        rule.manager.user.setUserId("1001")
        rule.manager.user.setMyServices(listOf(UserService().apply { service = "flipboard"; userid = "1001"; name = "Test Reader"; screenname = "reader" }))

        val activity = Robolectric.buildActivity(FlipboardActivity::class.java).setup().get()
        val section = Section("flipboard/topic%2Fnews", null, "News", "flipboard", null, false)
        val item = FeedItem("post").apply { id = "item-1"; socialActivityId = "sid-1"; title = "A story" }
        CommentActions.comment(activity, section, item, "test", null, null, null, null)
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag("commentary") as DialogFragment
        val root = { sheet.dialog!!.window!!.decorView }
        waitFor(root, "the server's comment is shown") { "First comment from the server" in texts(root()) }

        views(root()).filterIsInstance<EditText>().first().setText("My new comment")
        waitFor(root, "the post button shows") { nodes(root()).any { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == "Post" } == true } }
        val post = nodes(root()).first { n ->
            n.config.getOrNull(SemanticsActions.OnClick) != null &&
                (listOf(n) + n.children).any { c -> c.config.getOrNull(SemanticsProperties.Text)?.any { it.text == "Post" } == true }
        }
        post.config[SemanticsActions.OnClick].action!!.invoke()
        waitFor(root, "the server keeps the comment") { state.comments("sid-1").any { it.text == "My new comment" } }
        waitFor(root, "the posted comment is shown") { "My new comment" in texts(root()) }
    }
}
