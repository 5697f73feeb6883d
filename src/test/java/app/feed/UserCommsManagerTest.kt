/*
 * Seeds the rule's server with one dialog-type message whose accept button carries a SEQUENCE
 * action naming next_tip. UserCommsManager then shows it over a science section, and the test
 * checks the AlertDialog's title and message. A click on the accept button must both pass next_tip
 * to onAction and emit next_tip on the events of pendingIds.
 */
package app.feed

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import flipboard.activities.SectionActivity
import flipboard.model.UserCommsAction
import flipboard.model.UserCommsActionType
import flipboard.model.UserCommsItem
import flipboard.model.UserCommsType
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
import testing.texts

@RunWith(RobolectricTestRunner::class)
class UserCommsManagerTest {
    @get:Rule
    val rule = ServerRule()

    @Test
    fun aMessageFromTheServerShowsAsADialogAndItsButtonRunsTheAction() {
        rule.server.state.userComms += UserCommsItem(
            id = "boards_intro", type = UserCommsType.DIALOG, title = "Boards are here",
            description = "Gather your topics in one place.", acceptButtonTitle = "Show me", closeButtonTitle = "Later",
            acceptButtonAction = UserCommsAction(UserCommsActionType.SEQUENCE, "next_tip")
        )
        // The manager is handed a live activity to show its dialog on; the extra names the section
        // that activity opens.
        val intent = Intent(RuntimeEnvironment.getApplication(), SectionActivity::class.java)
            .putExtra(SectionActivity.EXTRA_SECTION_ID, "flipboard/topic%2Fscience")
        val activity = Robolectric.buildActivity(SectionActivity::class.java, intent).setup().get()
        val actions = mutableListOf<String?>()

        // The dialog may not appear at once. The loop runs the main looper and sleeps in real time
        // until an AlertDialog is latest, or until 10 seconds pass.
        UserCommsManager.showUserComm(activity, "boards_intro", onAction = { value, _ -> actions += value })
        val deadline = System.currentTimeMillis() + 10_000
        while (ShadowDialog.getLatestDialog() !is AlertDialog && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // If the deadline passed with no AlertDialog, this cast fails and ends the test.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("Gather your topics in one place.", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertTrue("Boards are here" in texts(dialog.window!!.decorView))

        // Subscribing before the click means the released id is caught whatever kind of stream
        // events returns.
        val released = UserCommsManager.pendingIds.events().test()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("next_tip"), actions)
        released.assertValue("next_tip")
    }
}
