package app.commentary

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.DialogFragment
import app.resources.R
import comments.CommentActions
import flipboard.activities.FlipboardActivity
import flipboard.activities.SectionActivity
import flipboard.activities.ServiceLoginActivity
import flipboard.model.FeedItem
import flipboard.model.UserService
import flipboard.service.Section
import java.time.Duration
import org.junit.Assert.assertFalse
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
        assertTrue("$what; shown: ${texts(root())}", condition())
    }

    private fun hasText(n: SemanticsNode, text: String) =
        (listOf(n) + n.children).any { c -> c.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }

    /** Clicks the clickable node labelled [text] in the sheet. */
    private fun click(root: () -> View, text: String) {
        waitFor(root, "$text shows") { nodes(root()).any { it.config.getOrNull(SemanticsActions.OnClick) != null && hasText(it, text) } }
        nodes(root()).last { it.config.getOrNull(SemanticsActions.OnClick) != null && hasText(it, text) }
            .config[SemanticsActions.OnClick].action!!.invoke()
    }

    /** The reply and menu buttons of the row whose author is [author], left to right. */
    private fun rowButtons(root: View, author: String): List<SemanticsNode> {
        val all = nodes(root)
        val name = all.first { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == author } == true }.boundsInRoot
        return all.filter { it.config.getOrNull(SemanticsActions.OnClick) != null && it.boundsInRoot.left >= name.right && it.boundsInRoot.top <= name.bottom && it.boundsInRoot.bottom >= name.top }
            .sortedBy { it.boundsInRoot.left }
    }

    private lateinit var activity: FlipboardActivity
    private val state get() = rule.server.state
    private val writer by lazy { state.addAccount(2002, "writer", "Other Writer", null, null) }
    private val item by lazy { FeedItem("post").apply { id = "item-1"; socialActivityId = "sid-1"; title = "A story" } }

    private fun signIn() {
        state.signIn()
        rule.manager.user.setUserId("1001")
        rule.manager.user.setMyServices(listOf(UserService().apply { service = "flipboard"; userid = "1001"; name = "Test Reader"; screenname = "reader" }))
    }

    /** Opens the sheet the way a card's action does and returns its window's root. */
    private fun open(action: (FlipboardActivity, Section) -> Unit): () -> View {
        activity = Robolectric.buildActivity(FlipboardActivity::class.java).setup().get()
        action(activity, Section("flipboard/topic%2Fnews", null, "News", "flipboard", null, false))
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag("commentary") as DialogFragment
        return { sheet.dialog!!.window!!.decorView }
    }

    private fun openComments() = open { a, s -> CommentActions.comment(a, s, item, "test", null, null, null, null) }

    private fun post(root: () -> View, text: String) {
        views(root()).filterIsInstance<EditText>().first().setText(text)
        click(root, "Post")
    }

    @Test
    fun aCardsCommentActionOpensTheThreadAndAPostedCommentIsReadBack() {
        signIn()
        state.addComment("sid-1", "First comment from the server", null, writer)
        val root = openComments()
        waitFor(root, "the server's comment is shown") { "First comment from the server" in texts(root()) }

        post(root, "My new comment")
        waitFor(root, "the server keeps the comment") { state.comments("sid-1").any { it.text == "My new comment" } }
        waitFor(root, "the posted comment is shown") { "My new comment" in texts(root()) }
        // The API client filled {uid} and added the common parameters.
        val paths = (0 until rule.server.requestCount).map { rule.server.takeRequest().path.orEmpty() }
        assertTrue(paths.toString(), paths.any { it.startsWith("/v1/social/reply/1001?") && "userid=1001" in it && "jobid=" in it })
    }

    @Test
    fun aReplyToAChosenCommentIsStoredUnderItAndShown() {
        signIn()
        val parent = state.addComment("sid-1", "Parent comment", null, writer)
        val root = openComments()
        waitFor(root, "the thread is shown") { "Parent comment" in texts(root()) }

        rowButtons(root(), "Other Writer").first().config[SemanticsActions.OnClick].action!!.invoke()
        waitFor(root, "the reply banner shows") { activity.getString(R.string.replying_to, "Other Writer") in texts(root()) }
        post(root, "My reply")
        waitFor(root, "the server stores the reply under its parent") {
            state.social("sid-1", "comment").any { it.commentary.text == "My reply" && it.parent == parent.id }
        }
        waitFor(root, "the reply is shown") { "My reply" in texts(root()) }
    }

    @Test
    fun theLikeCountOpensTheListOfTheServersLikers() {
        signIn()
        state.addLike("sid-1", writer)
        val likes = open { a, s -> CommentActions.like(a, s, item, "test", null, null) }
        waitFor(likes, "the liker is listed") { "Other Writer" in texts(likes()) }
    }

    @Test
    fun theFlipCountOpensTheListOfMagazinesTheItemWasFlippedInto() {
        signIn()
        state.flip(state.addMagazine("Weekend Reads"), item, null)
        val flips = open { a, s -> CommentActions.flip(a, s, item, "test", null, null) }
        waitFor(flips, "the flip is listed with its magazine") { activity.getString(R.string.flipped_into, "Weekend Reads") in texts(flips()) }
    }

    @Test
    fun anAtNameOffersThePersonWhoseMentionIsPostedAndOpensTheirProfile() {
        signIn()
        state.addAccount(3003, "pat", "Pat Person", null, null)
        val root = openComments()
        waitFor(root, "the input shows") { views(root()).any { it is EditText } }
        val field = views(root()).filterIsInstance<EditText>().first()
        // Typed as a keyboard does, through the field's input connection.
        field.onCreateInputConnection(EditorInfo())!!.commitText("Hello @Pat", 1)
        click(root, "Pat Person")
        waitFor(root, "the chosen mention goes into the field") { "pat" in field.text.toString() && "@Pat" !in field.text.toString() }
        click(root, "Post")
        waitFor(root, "the server keeps the comment with its mention") {
            state.comments("sid-1").any { it.text == "Hello Pat Person" && it.sectionLinks?.single()?.userid == "3003" }
        }
        waitFor(root, "the posted comment shows the mention") { "Hello Pat Person" in texts(root()) }
        click(root, "Pat Person")
        waitFor(root, "the mention opens the person's profile") {
            shadowOf(activity).peekNextStartedActivity()?.getStringExtra(SectionActivity.EXTRA_SECTION_ID) == "flipboard/user%2F3003"
        }
    }

    @Test
    fun postingWhileSignedOutOpensTheLoginAndSendsNothing() {
        val root = openComments()
        waitFor(root, "the input shows") { views(root()).any { it is EditText } }
        post(root, "Anonymous comment")
        waitFor(root, "the login opens") { shadowOf(activity).peekNextStartedActivityForResult()?.intent?.component?.className == ServiceLoginActivity::class.java.name }
        // The login's password field hides what is typed.
        val login = Robolectric.buildActivity(ServiceLoginActivity::class.java, shadowOf(activity).peekNextStartedActivityForResult().intent).setup().get()
        assertTrue(views(login.window.decorView).filterIsInstance<EditText>().last().transformationMethod is PasswordTransformationMethod)
        val paths = (0 until rule.server.requestCount).map { rule.server.takeRequest().path.orEmpty() }
        assertFalse(paths.toString(), paths.any { "social/reply" in it })
        assertTrue(state.comments("sid-1").isEmpty())
    }

    /** Every window's root view (the sheet, its menus and dialogs), oldest first. */
    private fun roots(): List<View> = WindowManagerGlobal.getInstance().windowViews.toList()

    /**
     * Opens the menu of [author]'s row and clicks its item [text]. A shown Compose popup checks its
     * anchor's place on every frame, so the looper never idles while it is open: step it instead.
     */
    private fun menuItem(root: () -> View, author: String, text: String) {
        rowButtons(root(), author).last().config[SemanticsActions.OnClick].action!!.invoke()
        val item = { roots().flatMap { nodes(it) }.lastOrNull { it.config.getOrNull(SemanticsActions.OnClick) != null && hasText(it, text) } }
        repeat(500) { if (item() == null) shadowOf(Looper.getMainLooper()).runOneTask() }
        item()!!.config[SemanticsActions.OnClick].action!!.invoke()
    }

    @Test
    fun removingOwnCommentThroughItsMenuAndConfirmDeletesItOnTheServer() {
        signIn()
        state.addComment("sid-1", "Comment to remove")
        val root = openComments()
        waitFor(root, "the thread is shown") { "Comment to remove" in texts(root()) }

        menuItem(root, "Test Reader", activity.getString(R.string.action_remove))
        val dialog = { roots().last() }
        waitFor(dialog, "the confirmation shows") { activity.getString(R.string.delete_comment_title) in texts(dialog()) }
        click(dialog, activity.getString(R.string.delete_confirm))
        waitFor(root, "the server no longer has the comment") { state.comments("sid-1").isEmpty() }
        waitFor(root, "the comment is gone from the sheet") { "Comment to remove" !in texts(root()) }
    }

    @Test
    fun aCommentFromAnUnconfirmedEmailIsRefusedWithTheConfirmPrompt() {
        signIn()
        state.account!!.emailConfirmed = false
        rule.manager.user.getAccount("flipboard")!!.email = "reader@example.com"
        val root = openComments()
        waitFor(root, "the input shows") { views(root()).any { it is EditText } }
        post(root, "Unconfirmed comment")
        val prompt = { roots().last() }
        waitFor(prompt, "the confirm-email prompt shows") { activity.getString(R.string.confirm_email_header_title) in texts(prompt()) }
        assertTrue(state.comments("sid-1").isEmpty())
    }
}
