/*
 * Tests the flip compose dialog opened for a magazine. First, the user's own magazine, found
 * through search, shows a post control that opens ZentaFenDialog for it. Second, text typed with
 * an @mention and then sent reaches the server as an item in that magazine. The compose UI uses
 * Compose, so the second test reaches its controls through the semantics tree of the dialog's
 * window and draws that window first so pending layout is applied. ServerRule provides the server
 * and the app manager for each test.
 */
package zentafen.dialog

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.DialogFragment
import flipboard.activities.SectionActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.ServerRule
import testing.openFromHome
import testing.startNext
import testing.tap
import testing.until
import testing.visibleTexts
import testing.search
import util.ComposeHelper

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ZentaFenDialogTest {
    /**
     * Runs before and after each test: it starts the server and a fresh app manager pointed at it,
     * and afterwards closes activities and clears favorites.
     */
    @get:Rule
    val rule = ServerRule()

    /**
     * Depth-first, and it checks the view itself first; returns null if no view in the subtree is
     * of the type.
     */
    private fun <T> find(view: View, type: Class<T>): T? = when {
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), type) }
        else -> null
    }

    /**
     * Flattens the semantics tree in preorder, parent before its children.
     */
    private fun nodes(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { nodes(it) }

    @Test
    fun theUsersOwnMagazineShowsPostWhichOpensTheComposeScreenForIt() {
        rule.server.state.signIn()
        rule.manager.user.setUserId("1001")
        val magazine = rule.server.state.addMagazine("Night sky")
        // Opens the search screen from Home's tab 2, as a user would.
        val search = openFromHome(2, app.R.id.search_tab_field)
        // Waits until the user's magazines have loaded before searching for one.
        until("the user's magazines") { rule.manager.user.magazines.isNotEmpty() }
        search.findViewById<EditText>(app.R.id.search_view_input).search("night")
        search.window.decorView.tap("Night sky")
        val activity = startNext() as SectionActivity
        val post = activity.findViewById<View>(app.R.id.section_header_compose)
        assertEquals(View.VISIBLE, post.visibility)
        post.performClick()
        // Runs the posted fragment transaction, so the dialog fragment is added and showing.
        shadowOf(Looper.getMainLooper()).idle()
        val compose = activity.supportFragmentManager.findFragmentByTag("flip_compose") as ZentaFenDialog
        assertTrue(compose.dialog!!.isShowing)
        assertEquals(magazine.remoteid, compose.arguments?.getString("selectedMagazineId"))
    }

    @Test
    fun aFlipWrittenFromTheMagazinesFeedIsSentIntoThatMagazineWithItsMention() {
        val state = rule.server.state
        state.signIn()
        // Account 3003 is the one to mention; its id is checked in the sent link below.
        state.addAccount(3003, "pat", "Pat Person", null, null)
        rule.manager.user.setUserId("1001")
        val magazine = state.addMagazine("Night sky")
        // Also registers the magazine on the local user, so the app knows it as the user's own.
        rule.manager.user.addMagazine(magazine)
        val intent = Intent(RuntimeEnvironment.getApplication(), SectionActivity::class.java)
            .putExtra(SectionActivity.EXTRA_SECTION_ID, magazine.remoteid)
        val activity = Robolectric.buildActivity(SectionActivity::class.java, intent).setup().get()
        val results = mutableListOf<Int>()

        // The callback records every result code the compose flow returns.
        ComposeHelper.openCompose(activity, null, magazine.remoteid!!, 7) { _, resultCode, _ -> results += resultCode }
        shadowOf(Looper.getMainLooper()).idle()
        // The dialog has its own window, separate from the activity's decor view.
        val window = (activity.supportFragmentManager.findFragmentByTag("flip_compose") as DialogFragment).dialog!!.window!!.decorView
        // The top bar holds close, then send.
        // Drawn first: Compose lays a changed list out when drawn.
        val clickables = {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            window.draw(Canvas(Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)))
            nodes(find(window, ViewRootForTest::class.java)!!.semanticsOwner.rootSemanticsNode).filter { it.config.getOrNull(SemanticsActions.OnClick) != null }
        }
        // With nothing typed, send is disabled.
        assertTrue("nothing to flip yet", SemanticsProperties.Disabled in clickables()[1].config)
        val field = find(window, EditText::class.java)!!
        // Commits text through an input connection, as a keyboard does, so it passes through the
        // editor's input handling rather than setText.
        field.onCreateInputConnection(EditorInfo())!!.commitText("Tonight's sky with @Pat", 1)
        // Finds the suggestion whose text is the account's display name, if one is shown yet.
        val pat = { clickables().firstOrNull { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == "Pat Person" } == true } }
        until("Pat is offered") { pat() != null }
        // Calls the node's click action directly, as a tap on it would.
        pat()!!.config[SemanticsActions.OnClick].action!!()
        // After the pick, the field holds the account's name in place of the typed "@Pat".
        until("the chosen mention shows as a chip") { "pat" in field.text.toString() && "@Pat" !in field.text.toString() }
        clickables()[1].config[SemanticsActions.OnClick].action!!()

        until("flipped") { results.isNotEmpty() }
        // Exactly one result, and it is RESULT_OK.
        assertEquals(listOf(Activity.RESULT_OK), results)
        // single() fails unless the magazine holds exactly one item; its text carries the display
        // name in place of the mention.
        assertEquals("Tonight's sky with Pat Person", state.items(magazine.remoteid!!).single().text)
        // Takes every recorded request and keeps the one shareWithComment request; single() fails
        // on none or several.
        val sent = (0 until rule.server.requestCount).map { rule.server.takeRequest().requestUrl!! }.single { "shareWithComment" in it.encodedPath }
        assertTrue(sent.queryParameterValues("link").single()!!.contains("3003"))
        // Sending removes the compose dialog fragment.
        assertTrue(activity.supportFragmentManager.findFragmentByTag("flip_compose") == null)
        // A new screen from the same intent loads the magazine's feed again, now with the flip.
        val reopened = Robolectric.buildActivity(SectionActivity::class.java, intent).setup().get()
        until("the text post shows in the magazine as a card") { "Tonight's sky with Pat Person" in visibleTexts(reopened.window.decorView) }
        // A status with nothing embedded shows its author over its text, and no media.
        assertTrue("Test Reader" in visibleTexts(reopened.window.decorView))
        assertFalse(reopened.findViewById<View>(app.R.id.package_item_status_media).isShown)
    }
}
