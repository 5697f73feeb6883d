/*
 * Places a GroupJoinButton for a community section inside a SectionActivity and follows its label
 * through server round trips. A signed-out tap must start AccountLoginActivity for a result. Once
 * the server signs the user in and holds a magazine targeting g1, returning RESULT_OK must turn
 * the label to joined. A member's tap opens a leave confirmation instead, and confirming must
 * remove g1 from the server's joined communities before the label goes back to join.
 */
package groups

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import flipboard.activities.AccountLoginActivity
import flipboard.activities.SectionActivity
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
import res.StringRes
import testing.ServerRule

@RunWith(RobolectricTestRunner::class)
class GroupJoinButtonTest {
    @get:Rule
    val rule = ServerRule()

    /**
     * Passes the lambda to testing.until by name, keeping the call sites short.
     */
    private fun until(what: String, condition: () -> Boolean) = testing.until(what, condition = condition)

    private fun host(): SectionActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), SectionActivity::class.java)
            .putExtra(SectionActivity.EXTRA_SECTION_ID, "flipboard/topic%2Fscience")
        return Robolectric.buildActivity(SectionActivity::class.java, intent).setup().get()
    }

    @Test
    fun aSignedOutTapGoesThroughLoginAndTheLabelFollowsTheServersMembership() {
        val state = rule.server.state
        rule.manager.user.reset()
        val activity = host()
        // joinTarget "g1" is the id the server uses for the community membership.
        val group = Section("magazine/g1", "community", "Stargazers", "flipboard", null, false).apply { meta.joinTarget = "g1" }
        val button = GroupJoinButton(activity, group, "section").joinButton
        assertEquals(activity.getString(StringRes.joinLabel), button.text.toString())

        button.performClick()
        val login = shadowOf(activity).nextStartedActivityForResult
        assertEquals(AccountLoginActivity::class.java.name, login.intent.component!!.className)
        state.signIn()
        // The membership is seeded only after the tap, so the joined label can come only from a
        // fetch made after login.
        state.addMagazine("Stargazers").magazineTarget = "g1"
        rule.manager.user.setUserId("1001")
        // Delivers the login result to the activity, which hands it to the button's pending login
        // step.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, null)
        until("joined after login") { button.text.toString() == activity.getString(StringRes.joinedLabel) }
    }

    @Test
    fun aMemberLeavesAfterConfirmingAndTheServerDropsTheMembership() {
        val state = rule.server.state
        state.signIn()
        state.joinedCommunities += "g1"
        rule.manager.user.setUserId("1001")
        val activity = host()
        val group = Section("magazine/g1", "community", "Stargazers", "flipboard", null, false)
            .apply { meta.joinTarget = "g1"; meta.isMember = true }
        val button = GroupJoinButton(activity, group, "section").joinButton
        assertEquals(activity.getString(StringRes.joinedLabel), button.text.toString())

        button.performClick()
        // Idling lets the dialog fragment's commit run before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle()
        // A member's tap must not start an activity; it only asks for confirmation.
        assertTrue(shadowOf(activity).nextStartedActivityForResult == null)
        val confirm = activity.supportFragmentManager.findFragmentByTag("leave_community_group") as DialogFragment
        (confirm.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until("left on the server") { "g1" !in state.joinedCommunities }
        until("label back to join") { button.text.toString() == activity.getString(StringRes.joinLabel) }
    }
}
