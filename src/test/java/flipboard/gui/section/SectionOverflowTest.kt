/*
 * Exercises the section header's overflow menu, the board card's add-to-board dialog and header
 * sharing against a server that ServerRule supplies along with the manager. open signs in, adds
 * the comet post to the science topic with links to Science and Space, and builds SectionActivity
 * straight from an intent carrying the section id. Popup entries are chosen by calling the popup's
 * listener with a menu item, and dialog rows are reached through row and tap. Most tests first
 * wait for the feed or its metadata, since the header's entries and links depend on it, then poll
 * until the server shows the change.
 */
package flipboard.gui.section

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.R
import dialogs.EditTextDialogFragment
import flipboard.activities.SectionActivity
import flipboard.gui.board.BoardHelpers
import flipboard.model.FeedItem
import flipboard.model.FeedSectionLink
import flipboard.model.TocSection
import flipboard.service.Section
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import testing.ServerRule
import testing.openFromHome
import testing.startNext
import testing.tap
import testing.texts
import testing.until
import testing.search

/** The section header's overflow, a board card's "add to board", and sharing a section, from an opened section. */
@RunWith(RobolectricTestRunner::class)
class SectionOverflowTest {
    @get:Rule
    val rule = ServerRule()
    /**
     * A getter, so state is read from the rule's server on every use.
     */
    private val state get() = rule.server.state

    /**
     * The comet item always goes into the science topic, whichever section is opened; its two
     * topic links are the "# Science" and "# Space" rows the board test toggles.
     */
    private fun open(sectionId: String): SectionActivity {
        state.signIn()
        rule.manager.user.setUserId("1001")
        state.addItem(SCIENCE, FeedItem(FeedItem.TYPE_POST).apply {
            id = "comet"; title = "A comet returns"; sourceURL = "https://example.com/comet"
            sectionLinks = listOf(topic(SCIENCE, "Science"), topic(SPACE, "Space"))
        })
        val intent = Intent(RuntimeEnvironment.getApplication(), SectionActivity::class.java)
            .putExtra(SectionActivity.EXTRA_SECTION_ID, sectionId)
        return Robolectric.buildActivity(SectionActivity::class.java, intent).setup().get()
    }

    private fun topic(id: String, title: String) = FeedSectionLink().apply { remoteid = id; this.title = title; feedType = "topic"; type = "topic" }

    /**
     * Depth-first search for the first ViewGroup with a direct TextView child reading exactly
     * text. It returns the row around the label, which is what receives the click.
     */
    private fun row(view: View, text: String): View? = when {
        view is ViewGroup && (0 until view.childCount).any { (view.getChildAt(it) as? TextView)?.text?.toString() == text } -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { row(view.getChildAt(it), text) }
        else -> null
    }

    private fun tap(text: String) {
        // Any showing dialog may satisfy the wait; the click below then takes the match from the
        // newest one.
        until("a row reading $text") { ShadowDialog.getShownDialogs().any { it.isShowing && row(it.window!!.decorView, text) != null } }
        // The newest dialog: one an earlier test left showing can hold a row with the same text.
        ShadowDialog.getShownDialogs().filter { it.isShowing }.mapNotNull { row(it.window!!.decorView, text) }.last().performClick()
    }

    @Test
    fun aTopicsHeaderOverflowOffersTopicEntriesAndMembershipFollowsItOnTheServer() {
        state.addSection(SCIENCE, "Science")
        val activity = open(SCIENCE)
        // The menu's entries follow the section's kind, which the feed's metadata brings.
        until("the feed loaded") { texts(activity.window.decorView).contains("A comet returns") }
        activity.findViewById<View>(R.id.section_header_overflow).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu().menu
        val entries = (0 until menu.size()).map { menu.getItem(it).title.toString() }
        // The entries must appear in this exact order, so index 2, used below, is the membership
        // toggle.
        assertEquals(listOf(R.string.action_reload, R.string.customize_topic_menu_refresh_button, R.string.section_opt_toggle_membership, R.string.muted_sources_title).map(activity::getString), entries)
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).onMenuItemClickListener.onMenuItemClick(menu.getItem(2))
        // The favorites must hold exactly the science topic.
        until("followed on the server") { state.favorites().map { it.remoteid } == listOf(SCIENCE) }
    }

    @Test
    fun membershipOnAFullHomeShowsTheHomeFullAlert() {
        state.addSection(SCIENCE, "Science")
        // A limit of zero makes any follow exceed what Home can hold.
        state.maxFavorites = 0
        val activity = open(SCIENCE)
        until("the feed loaded") { texts(activity.window.decorView).contains("A comet returns") }
        activity.findViewById<View>(R.id.section_header_overflow).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.getItem(2))
        val full = activity.getString(R.string.favorites_full_alert_title)
        // The alert's title is matched as a dialog row, through the same search tap uses.
        until("the Home-full alert") { ShadowDialog.getShownDialogs().any { it.isShowing && row(it.window!!.decorView, full) != null } }
    }

    @Test
    fun theCardMenuOfABoardAddsOneTopicOfTheItemAndTakesTheOtherOut() {
        val board = state.addBoard("Sky", sectionIds = listOf(SCIENCE))
        // A local section for the board, followed so that the user holds it; its items are read
        // from this object below.
        val section = Section(TocSection(board.remoteid).apply { boardId = board.boardId; title = "Sky"; feedType = "board"; service = "flipboard" })
        rule.manager.user.follow(section, false, true, "test", null, null, null, null)
        val activity = open(board.remoteid!!)
        until("the board's feed") { section.items.orEmpty().isNotEmpty() }
        // Opens the card menu for the board's first item directly, instead of through a long
        // press.
        BoardHelpers.showOverflowMenu(activity, section, section.items!!.first(), activity.window.decorView)
        val options = ShadowDialog.getLatestDialog() as AlertDialog
        val labels = (0 until options.listView.adapter.count).map { options.listView.adapter.getItem(it).toString() }
        val add = labels.indexOf(activity.getString(R.string.add_to_board))
        // The message lists the labels actually offered, in case the row is missing.
        assertTrue(labels.toString(), add >= 0)
        shadowOf(options.listView).performItemClick(add)
        // The item is already in Science and not in Space, so these taps add Space and take
        // Science out; Done sends the change, leaving the board with [SPACE].
        tap("# Space")
        tap("# Science")
        tap(activity.getString(R.string.done))
        until("the board changed on the server") { state.board(board.boardId!!)!!.sectionIds == listOf(SPACE) }
    }

    @Test
    fun aBoardsHeaderOverflowEditsItsTitleAndARefusedReplacementKeepsTheText() {
        val board = state.addBoard("Sky", sectionIds = listOf(SCIENCE))
        rule.manager.user.follow(Section(TocSection(board.remoteid).apply { boardId = board.boardId; feedType = "board" }), false, true, "test", null, null, null, null)
        val activity = open(board.remoteid!!)
        activity.findViewById<View>(R.id.section_header_overflow).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu().menu
        // The edit entry is found by title, since its index is not checked here.
        val edit = (0 until menu.size()).first { menu.getItem(it).title == activity.getString(R.string.section_overflow_edit_board) }
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).onMenuItemClickListener.onMenuItemClick(menu.getItem(edit))
        tap(activity.getString(R.string.magazine_editing_edit_title))
        lateinit var editor: EditTextDialogFragment
        // The lambda assigns editor and returns false while the fragment is absent, then waits
        // until its edit text exists.
        until("the title editor") { editor = activity.supportFragmentManager.findFragmentByTag("edit_dialog") as? EditTextDialogFragment ?: return@until false; editor.editText != null }
        // "Sky" plus 137 letters: 140 characters.
        val full = "Sky" + "s".repeat(137)
        editor.editText!!.setText(full)
        // Putting "Stars" in place of "Sky" would make 142 characters; the assertion requires the
        // text to stay the full 140-character string.
        editor.editText!!.text!!.replace(0, 3, "Stars")
        assertEquals(full, editor.editText!!.text.toString())
        // A short title that fits; the positive button saves it to the server.
        editor.editText!!.setText("Night sky")
        (editor.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until("renamed on the server") { state.board(board.boardId!!)!!.toc.title == "Night sky" }
    }

    @Test
    fun sharingTheSectionSharesItAsAnItemThroughTheChooser() {
        // addSection returns the section, whose sourceURL becomes the link to share.
        state.addSection(SCIENCE, "Science").sourceURL = "https://example.com/science"
        val activity = open(SCIENCE)
        // The link comes with the feed; until then the button has nothing to share.
        until("a share") {
            // Clicks on every poll; peek leaves the started intent queued for the read below.
            activity.findViewById<View>(R.id.section_header_share).performClick()
            shadowOf(activity).peekNextStartedActivity() != null
        }
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The inner intent's text is the section title, a newline, then the link.
        assertEquals("Science\nhttps://example.com/science", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun aProfilesOverflowOffersItsProfileLinkWhichOpensItsPage() {
        state.signIn()
        rule.manager.user.setUserId("1001")
        state.addSection("twitter/user%2Fstargazer", "Stargazer", feedType = "profile", service = "twitter").sourceURL = "https://twitter.example/stargazer"
        // The profile is reached from Home's search tab by typing the name and tapping the result,
        // rather than by an intent.
        val search = openFromHome(2, R.id.search_tab_field)
        search.findViewById<EditText>(R.id.search_view_input).search("stargazer")
        search.window.decorView.tap("Stargazer")
        val activity = startNext()
        val viewProfile = activity.getString(R.string.view_on_twitter)
        // The link comes with the feed's section info.
        until("the profile link offered") {
            activity.findViewById<View>(R.id.section_header_overflow).performClick()
            val menu = ShadowPopupMenu.getLatestPopupMenu().menu
            (0 until menu.size()).any { menu.getItem(it).title.toString() == viewProfile }
        }
        // This profile's header hides the compose button.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.section_header_compose).visibility)
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick((0 until popup.menu.size()).map { popup.menu.getItem(it) }.first { it.title.toString() == viewProfile })
        // The view-profile entry starts an activity whose data is the profile's sourceURL.
        assertEquals("https://twitter.example/stargazer", shadowOf(activity).nextStartedActivity.dataString)
    }

    /**
     * Remote ids of the two topics the comet item links to.
     */
    private companion object {
        const val SCIENCE = "flipboard/topic%2Fscience"
        const val SPACE = "flipboard/topic%2Fspace"
    }
}
