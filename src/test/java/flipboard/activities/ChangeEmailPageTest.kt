package flipboard.activities

import android.os.Looper
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import flipboard.model.UserService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import res.R
import testing.ServerRule
import testing.connectNetwork
import testing.openFromHome
import testing.startNext
import testing.tap
import testing.until

@RunWith(RobolectricTestRunner::class)
class ChangeEmailPageTest {
    @get:Rule
    val rule = ServerRule()

    @Test
    fun settingsOpensChangeEmailWhereABadAddressOrPasswordIsRefusedAndAGoodOneChangesTheAccountEmail() {
        rule.server.state.signIn(email = "old@example.com", password = "secret")
        rule.manager.user.setUserId("1001")
        // The local account holds the current address, and the screen shows that address at the
        // top.
        rule.manager.user.updateServices(listOf(UserService().apply { service = "flipboard"; email = "old@example.com" }))
        connectNetwork()
        // The "Change email" entry is found by its visible text in the settings window.
        openFromHome(4, flipboard.R.id.profile_tab_settings).window.decorView.tap("Change email")
        val activity = startNext()
        val newEmail = activity.findViewById<TextView>(R.id.change_email_new)
        val newEmailLayout = activity.findViewById<TextInputLayout>(R.id.change_email_new_input_layout)
        val button = activity.findViewById<TextView>(R.id.change_email_button)
        assertEquals("old@example.com", activity.findViewById<TextView>(R.id.change_email_current).text.toString())

        activity.findViewById<TextView>(R.id.change_email_password).text = "wrong"
        // Each bad value sets an error on the input layout and disables the button. The current
        // address counts as bad, and so does a single space.
        for (bad in listOf("not-an-address", "old@example.com", " ")) {
            newEmail.text = bad
            assertTrue(bad, newEmailLayout.error != null)
            assertFalse(bad, button.isEnabled)
        }
        newEmail.text = "new@example.com"
        assertNull(newEmailLayout.error)
        assertTrue(button.isEnabled)
        button.performClick()
        // The password field still holds "wrong", so the server refuses the change.
        until("the refusal") { ShadowToast.getTextOfLatestToast() == "The password is wrong." }
        assertFalse(activity.isFinishing)
        assertEquals("old@example.com", rule.server.state.account!!.email)

        activity.findViewById<TextView>(R.id.change_email_password).text = "secret"
        button.performClick()
        // Polls for up to 10 seconds, idling the main looper and sleeping so the network reply can
        // post back. If the time runs out, the assertion below fails.
        val deadline = System.currentTimeMillis() + 10_000
        while (!activity.isFinishing && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(activity.isFinishing)
        assertEquals("new@example.com", rule.server.state.account!!.email)
        assertEquals("new@example.com", rule.manager.user.getAccount("flipboard")!!.email)
    }
}
