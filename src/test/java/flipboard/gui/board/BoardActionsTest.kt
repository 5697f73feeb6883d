/*
 * Exercises a board's menu under Robolectric against the server held by ServerRule: renaming,
 * deleting (online and with the server stopped), and renaming from the board's own page as seen on
 * Home. signedInBoard seeds a board and adds it as a favorite. openBoard loads favorites and opens
 * the board's page with an app-side Section. pick opens the section menu and taps a row by its
 * label. dialog waits for a tagged DialogFragment and returns its AlertDialog, so tests can press
 * its positive button. Request order is checked from the server's recorded requests.
 */
package flipboard.gui.board

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import dialogs.EditTextDialogFragment
import flipboard.activities.FlipboardActivity
import flipboard.activities.SectionActivity
import flipboard.app.R
import flipboard.io.FavoritesManager
import flipboard.model.TocSection
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowToast
import testing.ServerRule
import testing.all
import testing.startNext
import testing.tap
import testing.visibleTexts
import testing.until
import testing.awaitOnMain

@RunWith(RobolectricTestRunner::class)
class BoardActionsTest {
    /**
     * Supplies the server and the app manager that every test here uses.
     */
    @get:Rule
    val rule = ServerRule()


    /**
     * Depth-first search for the first ViewGroup with a direct TextView child whose text equals
     * text exactly. A parent is checked before its children, so the outermost match wins. A view
     * that is not a group yields null.
     */
    private fun row(view: View, text: String): View? = when {
        view is ViewGroup && (0 until view.childCount).any { (view.getChildAt(it) as? TextView)?.text?.toString() == text } -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { row(view.getChildAt(it), text) }
        else -> null
    }

    /**
     * Opens the section menu, idles the main looper so the menu dialog shows, then taps the row
     * holding the label's string.
     */
    private fun pick(activity: FlipboardActivity, section: Section, label: Int) {
        showSectionMenu(activity, section, UsageEvent.MethodEventData.cover, "section")
        shadowOf(Looper.getMainLooper()).idle()
        // Only dialogs still showing are searched. firstNotNullOf throws when none of them holds
        // the row.
        ShadowDialog.getShownDialogs().filter { it.isShowing }
            .firstNotNullOf { row(it.window!!.decorView, activity.getString(label)) }.performClick()
    }

    /**
     * Waits until the fragment tagged tag has a showing dialog, then returns that dialog. The cast
     * fails if the dialog is not an AlertDialog.
     */
    private fun dialog(activity: FlipboardActivity, tag: String): AlertDialog {
        until(tag) { (activity.supportFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dialog?.isShowing == true }
        return (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog as AlertDialog
    }

    /** Signs the stand-in's user in and gives it a board [title] on Home. */
    private fun signedInBoard(title: String): TocSection {
        rule.server.state.signIn()
        rule.manager.user.setUserId("1001")
        // Adding the board as a favorite puts it on Home, and deleting must later remove that
        // favorite too.
        return rule.server.state.addBoard(title).also { rule.server.state.addFavorite(it.remoteid!!) }
    }

    /** Loads the favorites and opens the board's page; the section is the app's own copy, not the stand-in's entry. */
    private fun openBoard(toc: TocSection): Pair<Section, SectionActivity> {
        // Waits for the favorites fetch to finish on the main thread, so the app knows the board
        // before its page opens.
        FavoritesManager.fetchFavorites().test().awaitOnMain()
        val section = Section(TocSection(toc.remoteid).apply { boardId = toc.boardId; title = toc.title; feedType = "board"; service = "flipboard" })
        val intent = Intent(RuntimeEnvironment.getApplication(), SectionActivity::class.java)
            .putExtra(SectionActivity.EXTRA_SECTION_ID, toc.remoteid)
        return section to Robolectric.buildActivity(SectionActivity::class.java, intent).setup().get()
    }

    /**
     * False when no fragment has the tag, as well as when its dialog is hidden.
     */
    private fun progressShown(activity: SectionActivity) =
        (activity.supportFragmentManager.findFragmentByTag("delete_board_loading") as DialogFragment?)?.dialog?.isShowing == true

    @Test
    fun theBoardMenuRenamesTheBoardAndDeletesItAfterRemovingItsFavorite() {
        val state = rule.server.state
        val toc = signedInBoard("Space")
        val (section, activity) = openBoard(toc)

        pick(activity, section, R.string.magazine_editing_edit_title)
        val edit = dialog(activity, "edit_dialog")
        val editor = activity.supportFragmentManager.findFragmentByTag("edit_dialog") as EditTextDialogFragment
        assertEquals("Space", editor.editText!!.text.toString())
        editor.editText!!.setText("Deep space")
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The rename reaches the server as the board's title in its table of contents.
        until("renamed on the server") { state.board(toc.boardId!!)!!.toc.title == "Deep space" }

        // Requests made before this point are dropped below, so only the delete's calls are
        // inspected.
        val before = rule.server.requestCount
        pick(activity, section, R.string.action_sheet_delete_section)
        dialog(activity, "delete_board").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until("deleted on the server") { state.board(toc.boardId!!) == null }
        assertTrue(state.favorites().isEmpty())
        // Takes every recorded request in order, skips the earlier ones, and reads the third path
        // segment as the call name. Requests with fewer segments are dropped by mapNotNull.
        val calls = (0 until rule.server.requestCount).map { rule.server.takeRequest() }.drop(before)
            .mapNotNull { it.requestUrl!!.pathSegments.getOrNull(2) }
        // indexOf gives -1 when a call is absent. With [removeCarouselFavorites, deleteBoards], 0
        // lies in 0 until 1, so the check passes. If deleteBoards is missing, the range 0 until -1
        // is empty and the check fails.
        assertTrue(calls.toString(), calls.indexOf("removeCarouselFavorites") in 0 until calls.indexOf("deleteBoards"))
        until("the progress closes") { !progressShown(activity) }
    }

    @Test
    fun aBoardWhoseFavoriteCannotBeRemovedOfflineShowsTheErrorAndClosesTheProgress() {
        val toc = signedInBoard("Space")
        val (section, activity) = openBoard(toc)

        // Stopping the server before deleting makes the favorite removal fail.
        rule.server.shutdown()
        pick(activity, section, R.string.action_sheet_delete_section)
        dialog(activity, "delete_board").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until("the error") { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.delete_board_error) }
        // Lets the main looper run the dismissal that follows the error toast before the progress
        // is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(progressShown(activity))
    }

    @Test
    fun aBoardRenamedFromItsPageHasItsNewTitleOnHomesStripAndOnANewHome() {
        val state = rule.server.state
        val toc = signedInBoard("Weekend")
        // Followed, so that the Following tab opens its page.
        rule.manager.user.addSection(Section(TocSection(toc.remoteid).apply { boardId = toc.boardId; title = "Weekend"; feedType = "board" }), -2, false, false, "test", null, null)
        val app = RuntimeEnvironment.getApplication()
        // Each call builds a fresh Home from the package's launch intent, standing for a second
        // launch of the app.
        val launch = { Robolectric.buildActivity(HomeCarouselActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup() }
        // The texts currently visible in Home's single SlidingTitleLayout strip.
        val strip = { home: HomeCarouselActivity -> visibleTexts(home.window.decorView.all().filterIsInstance<SlidingTitleLayout>().single()) }
        val launched = launch()
        val home = launched.get()
        until("Weekend on Home") { "Weekend" in strip(home) }
        // The second bottom-nav item opens the Following tab. Its page in the flipper holds the
        // Weekend tile.
        home.findViewById<ViewGroup>(R.id.bottom_nav_ui_bottom_nav).getChildAt(1).performClick()
        home.findViewById<ViewFlipper>(R.id.bottom_nav_ui_view_flipper).getChildAt(1).tap("Weekend")
        val page = startNext() as FlipboardActivity
        page.findViewById<View>(R.id.section_header_overflow).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu().menu
        // Finds the popup item by its title and invokes the popup's listener directly.
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).onMenuItemClickListener.onMenuItemClick((0 until menu.size()).map { menu.getItem(it) }.first { it.title == page.getString(R.string.section_overflow_edit_board) })
        shadowOf(Looper.getMainLooper()).idle()
        // The edit-board item opens a sheet. Its edit-title row then opens the tagged edit dialog.
        ShadowDialog.getShownDialogs().filter { it.isShowing }.firstNotNullOf { row(it.window!!.decorView, page.getString(R.string.magazine_editing_edit_title)) }.performClick()
        val edit = dialog(page, "edit_dialog")
        (page.supportFragmentManager.findFragmentByTag("edit_dialog") as EditTextDialogFragment).editText!!.setText("Weekend plans")
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        until("the new title on Home") { "Weekend plans" in strip(home) }
        val again = launch()
        until("the new title on a new Home") { "Weekend plans" in strip(again.get()) }
        // Both Home activities are destroyed so they do not outlive the test.
        launched.destroy()
        again.destroy()
    }
}
