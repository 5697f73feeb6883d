package flipboard.gui.board

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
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
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testing.ServerRule
import testing.until
import testing.awaitOnMain

@RunWith(RobolectricTestRunner::class)
class BoardActionsTest {
    @get:Rule
    val rule = ServerRule()


    private fun row(view: View, text: String): View? = when {
        view is ViewGroup && (0 until view.childCount).any { (view.getChildAt(it) as? TextView)?.text?.toString() == text } -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { row(view.getChildAt(it), text) }
        else -> null
    }

    private fun pick(activity: FlipboardActivity, section: Section, label: Int) {
        showSectionMenu(activity, section, UsageEvent.MethodEventData.cover, "section")
        shadowOf(Looper.getMainLooper()).idle()
        ShadowDialog.getShownDialogs().filter { it.isShowing }
            .firstNotNullOf { row(it.window!!.decorView, activity.getString(label)) }.performClick()
    }

    private fun dialog(activity: FlipboardActivity, tag: String): AlertDialog {
        until(tag) { (activity.supportFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dialog?.isShowing == true }
        return (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog as AlertDialog
    }

    @Test
    fun theBoardMenuRenamesTheBoardAndDeletesItAfterRemovingItsFavorite() {
        val state = rule.server.state
        state.signIn()
        rule.manager.user.setUserId("1001")
        val toc = state.addBoard("Space")
        state.addFavorite(toc.remoteid!!)
        FavoritesManager.fetchFavorites().test().awaitOnMain()
        // The app's own copy: the stand-in's entry is not shared with it.
        val section = Section(TocSection(toc.remoteid).apply { boardId = toc.boardId; title = "Space"; feedType = "board"; service = "flipboard" })
        val intent = Intent(RuntimeEnvironment.getApplication(), SectionActivity::class.java)
            .putExtra(SectionActivity.EXTRA_SECTION_ID, toc.remoteid)
        val activity = Robolectric.buildActivity(SectionActivity::class.java, intent).setup().get()

        pick(activity, section, R.string.magazine_editing_edit_title)
        val edit = dialog(activity, "edit_dialog")
        val editor = activity.supportFragmentManager.findFragmentByTag("edit_dialog") as EditTextDialogFragment
        assertEquals("Space", editor.editText!!.text.toString())
        editor.editText!!.setText("Deep space")
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until("renamed on the server") { state.board(toc.boardId!!)!!.toc.title == "Deep space" }

        val before = rule.server.requestCount
        pick(activity, section, R.string.action_sheet_delete_section)
        dialog(activity, "delete_board").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until("deleted on the server") { state.board(toc.boardId!!) == null }
        assertTrue(state.favorites().isEmpty())
        val calls = (0 until rule.server.requestCount).map { rule.server.takeRequest() }.drop(before)
            .mapNotNull { it.requestUrl!!.pathSegments.getOrNull(2) }
        assertTrue(calls.toString(), calls.indexOf("removeCarouselFavorites") in 0 until calls.indexOf("deleteBoards"))
        until("the progress closes") { (activity.supportFragmentManager.findFragmentByTag("delete_board_loading") as DialogFragment?)?.dialog?.isShowing != true }
    }
}
