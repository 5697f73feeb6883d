/*
 * Drives a card's flip end to end under Robolectric against StandInServer. Setup stores the
 * started server's address as the app's base URL and signs in. It seeds two magazines, a
 * community-type entry and a post, then opens the section page and keeps the card's
 * CoreActionsBar. Each test presses the bar's flip action directly. The list sheet is then read
 * through rows(), a map from row or header title to view. The Compose flip dialog is read through
 * clickables(), which steps the main looper, draws and walks the semantics tree. Each step waits
 * with until for the state it needs, and outcomes are checked on the server's recorded state,
 * toasts and fragment tags.
 */
package flipboard.gui

import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Button
import android.widget.EditText
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.R
import flipboard.activities.SectionActivity
import flipboard.app.FlipboardApplication
import flipboard.gui.section.ActionType
import flipboard.gui.section.CoreActionsBar
import flipboard.gui.section.SectionLinkHandler
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import res.StringRes
import standin.StandInServer
import testing.all
import testing.closeActivities
import testing.until

/** A card's flip opens the list of the user's magazines; picking one flips the item into it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FlipIntoMagazineTest {
    /**
     * Started in openMagazine and shut down in stop, so each test gets fresh server state.
     */
    private val server = StandInServer()
    private val app = RuntimeEnvironment.getApplication() as FlipboardApplication

    /** The rows of the flip sheet on top, by title. */
    private fun rows(): Map<String, View> = ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap { it.window!!.decorView.all() }
        .filter { it.parent is RecyclerView }.associateBy { row -> (row.findViewById<TextView>(R.id.flip_ui_item_title) ?: row.findViewById(R.id.flip_ui_header_title)).text.toString() }

    /** The clickable nodes of the flip dialog that the card's flip opened, in order. */
    private fun clickables(): List<SemanticsNode> = flipDialog().filterIsInstance<ViewRootForTest>()
        .flatMap { nodes(it.semanticsOwner.rootSemanticsNode) }.filter { it.config.getOrNull(SemanticsActions.OnClick) != null }

    /** The views of the flip dialog, after its animations step on and it is drawn: Compose lays a changed list out when drawn. */
    private fun flipDialog(): List<View> = (activity.supportFragmentManager.findFragmentByTag("flip_item") as? DialogFragment)
        ?.dialog?.window?.decorView?.also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }
        ?.also { it.draw(Canvas()) }?.all().orEmpty()

    /**
     * Flattens a semantics subtree depth-first, each parent before its children. This keeps
     * clickables() in tree order, which the index clickables()[1] relies on.
     */
    private fun nodes(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { nodes(it) }

    /**
     * True only when some Text value of the node equals text exactly. A node with no Text property
     * yields null, and null == true is false.
     */
    private fun SemanticsNode.says(text: String) = config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true

    /**
     * Set in openMagazine: the section page opened on the "Sky notes" magazine.
     */
    private lateinit var activity: SectionActivity
    /**
     * The status footer of the shown card, whose flip callback each test invokes.
     */
    private lateinit var bar: CoreActionsBar
    /**
     * Remote id of "Ocean notes", where the first test expects the flipped item.
     */
    private lateinit var other: String
    /**
     * Remote id of the community-type entry "Stargazers".
     */
    private lateinit var group: String

    /** The user's magazines "Sky notes" (opened, with a card) and "Ocean notes", and the group "Stargazers". */
    @Before
    fun openMagazine() {
        // The base URL has to be stored before the app makes any request, so every call goes to
        // the server just started. commit() writes synchronously, so the value is already there
        // for the next line.
        app.appManager.sharedPreferences.edit().putString(FlipboardManager.PREF_KEY_BASE_URL, server.start()).commit()
        server.state.signIn()
        app.appManager.user.setUserId("1001")
        val current = server.state.addMagazine("Sky notes").remoteid!!
        other = server.state.addMagazine("Ocean notes").remoteid!!
        // A community entry with target "g1", written by another user id. The wait below expects
        // only two of the three entries among the user's magazines.
        group = server.state.addMagazine("Stargazers").apply { magazineTarget = "g1"; feedType = "community"; author.userid = "2002" }.remoteid!!
        // The post's socialActivityId "oid-comet" is the key the first test uses to look up the
        // share and its caption on the server.
        server.state.addItem(current, FeedItem(FeedItem.TYPE_POST).apply {
            id = "comet"; title = "A comet returns"; sourceURL = "https://example.com/comet"; socialActivityId = "oid-comet"
            referredByItems = listOf(FeedItem(FeedItem.TYPE_STATUS).apply { id = "note"; text = "Worth a look" })
        })
        // Reloads the user so the seeded magazines are fetched. The wait that follows holds until
        // both magazines are in the user's list.
        app.appManager.user.refresh()
        until("the user's magazines") { app.appManager.user.magazines.size == 2 }
        // navigate only starts an intent. The next line takes that intent from the application
        // shadow and builds the activity with it.
        SectionLinkHandler.fromId(current).navigate(app, "test")
        activity = Robolectric.buildActivity(SectionActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // Waits for a shown status footer, which means a card is laid out, and keeps it as the
        // CoreActionsBar for the tests.
        until("card") { activity.window.decorView.all().firstOrNull { it.id == R.id.package_item_status_footer && it.isShown }?.also { bar = it as CoreActionsBar } != null }
    }

    @After
    fun stop() {
        // Activities are closed before the server stops, so no screen is left loading from a dead
        // address.
        closeActivities()
        server.shutdown()
    }

    @Test
    fun flipOnACardFlipsTheItemWithACaptionIntoThePickedMagazineOnTheServer() {
        // Calls the bar's click callback directly with the FLIP action instead of tapping a view.
        bar.onCoreActionClick!!(ActionType.FLIP, false)
        until("flip sheet") { "Ocean notes" in rows() }
        // The section's own magazine, "Sky notes", must not be offered as a target.
        assertFalse("the section's own magazine is left out", "Sky notes" in rows())
        rows().getValue("Ocean notes").performClick()
        // The flip dialog opens on the item with the magazine chosen; a magazine made now reads as updated just now.
        val updated = activity.getString(flip.compose.R.string.magazine_updated_time, activity.getString(flip.compose.R.string.just_now))
        // The dialog shows magazine titles in upper case. A magazine made during setup has the
        // "just now" update time, formatted with the same string resource the dialog uses.
        until("the flip dialog's magazines") { clickables().any { it.says("OCEAN NOTES") && it.says(updated) } }
        // Finds the node that shows the caption hint and runs its OnClick action to open the
        // caption editor.
        clickables().first { it.says(activity.getString(flip.compose.R.string.caption_hint)) }.config[SemanticsActions.OnClick].action!!()
        // Exactly three clickable nodes plus an EditText means the caption editor is on screen.
        until("the caption field") { clickables().size == 3 && flipDialog().any { it is EditText } }
        flipDialog().filterIsInstance<EditText>().single().setText("Worth a read")
        // Presses the second clickable node in tree order to leave the editor. The next wait
        // checks that the magazine list is back.
        clickables()[1].config[SemanticsActions.OnClick].action!!()
        until("the magazines again") { clickables().any { it.says("OCEAN NOTES") } }
        clickables().first { it.says("OCEAN NOTES") }.config[SemanticsActions.OnClick].action!!()

        until("flipped message") { ShadowToast.getTextOfLatestToast() == "Flipped into Ocean notes" }
        // The item reaches "Ocean notes" once, with the post's title.
        assertEquals("A comet returns", server.state.items(other).single().title)
        // The caption typed in the editor is stored as the commentary of a single "share" on the
        // post's social id.
        assertEquals(listOf("Worth a read"), server.state.social("oid-comet", "share").map { it.commentary.text })
    }

    @Test
    fun aGroupJoinedFromItsFeedIsListedUnderGroupsInTheFlipSheet() {
        // Gives the server's section the join target "g1", so joining it records "g1" among the
        // joined communities.
        server.state.section(group)!!.apply { feedType = "community"; joinTarget = "g1" }
        SectionLinkHandler.fromId(group).navigate(app, "test")
        val feed = Robolectric.buildActivity(SectionActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val join = activity.getString(StringRes.joinLabel)
        until("the group's join button") { feed.window.decorView.all().any { it is TextView && it.text == join && it.isShown } }
        feed.window.decorView.all().first { it is TextView && it.text == join }.performClick()
        // Identifies the join sheet as a shown dialog holding a Button. The next line presses the
        // first Button of the most recent such dialog.
        until("the join sheet") { ShadowDialog.getShownDialogs().any { d -> d.isShowing && d.window!!.decorView.all().any { it is Button } } }
        ShadowDialog.getShownDialogs().last { it.isShowing }.window!!.decorView.all().first { it is Button }.performClick()
        until("joined on the server") { "g1" in server.state.joinedCommunities }
        until("the button says joined") { feed.window.decorView.all().any { it is TextView && it.text == activity.getString(StringRes.joinedLabel) } }

        bar.onCoreActionClick!!(ActionType.FLIP, false)
        // rows() also maps header rows by their header title, so "GROUPS" shows up as a key next
        // to the group's own row.
        until("the group under GROUPS") { "GROUPS" in rows() && "Stargazers" in rows() }
    }

    @Test
    fun aPrivateProfileIsAskedToGoPublicInsteadOfFlippingIntoAGroup() {
        // A private profile combined with an already joined community. Picking the group should
        // open the make-profile-public prompt and flip nothing.
        app.appManager.user.privateProfile = true
        server.state.joinedCommunities += "g1"
        bar.onCoreActionClick!!(ActionType.FLIP, false)
        until("the user's groups") { "Stargazers" in rows() }
        rows().getValue("Stargazers").performClick()
        until("make-profile-public prompt") { activity.supportFragmentManager.findFragmentByTag("make_profile_public") != null }
        assertTrue(server.state.items(group).isEmpty())
    }
}
