package flipboard.activities

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import flipboard.R
import flipboard.gui.board.HomeCarouselActivity
import flipboard.model.TocSection
import flipboard.model.UserState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testing.ServerRule
import testing.connectNetwork
import testing.idleUntil
import testing.startNext
import testing.startProviders
import testing.tap
import testing.visibleTexts

@RunWith(RobolectricTestRunner::class)
class AccountLoginActivityTest {
    @get:Rule
    val rule = ServerRule()

    /**
     * Wraps testing.idleUntil with the condition passed as done. It returns a Boolean, so the
     * first test can assert its result directly.
     */
    private fun until(condition: () -> Boolean) = idleUntil(done = condition)

    @Test
    fun aWrongPasswordShowsTheServersErrorAndTheRightOneSignsIn() {
        // The password stored here is "secret". The first click below sends a different one, so
        // the server's refusal is seen before the sign-in that succeeds.
        rule.server.state.addAccount(2002, "walker", "Sky Walker", "walker@example.com", "secret")
        // Clearing the local user makes the screen start signed out, which is why isLoggedIn is
        // still false after the refusal.
        rule.manager.user.reset()
        rule.server.state.addFavorite("flipboard/topic%2Fscience", "Science")
        // Home is built while the user is signed out. The last assertion can then see this same
        // screen update once the account signs in.
        val home = Robolectric.buildActivity(HomeCarouselActivity::class.java, HomeCarouselActivity.buildIntent(rule.manager.appContext, "test", null)).setup().get().window.decorView
        val activity = Robolectric.buildActivity(AccountLoginActivity::class.java).setup().get()
        // The form's fields are taken by child index: 0 is the username, 1 the password and 2 the
        // login button. The email-code test also uses 3 for the code field and 4 for its button. A
        // change in the form's order breaks these casts.
        val form = activity.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as LinearLayout
        val username = form.getChildAt(0) as EditText
        val password = form.getChildAt(1) as EditText
        val login = form.getChildAt(2) as Button

        username.setText("walker")
        password.setText("wrong")
        login.performClick()
        // The refusal is shown as a toast after a server round trip, so the check waits for any
        // toast to exist before reading its text.
        until { ShadowToast.getLatestToast() != null }
        assertEquals("The username or password is wrong.", ShadowToast.getTextOfLatestToast())
        // A refused login leaves the screen open for another try.
        assertFalse(activity.isFinishing)
        assertFalse(rule.manager.user.isLoggedIn())

        password.setText("secret")
        login.performClick()
        // A successful login finishes the activity with RESULT_OK.
        until { activity.isFinishing }
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The local uid is the server account's number as a string, for example 2002 becomes
        // "2002".
        assertEquals("2002", rule.manager.user.uid)
        assertTrue(rule.manager.user.isLoggedIn())
        assertEquals("walker", rule.manager.user.getAccount("flipboard")!!.screenname)
        // Home, empty while signed out, shows the signed-in account's boards.
        assertTrue(visibleTexts(home).toString(), until { "Science" in visibleTexts(home) })
    }

    @Test
    fun signingInFromHomeListsTheAccountsFollowedSectionsOnTheFollowingTab() {
        val state = rule.server.state
        // The account is created together with a saved user state that follows one topic section,
        // Science. That section is what the Following tab must list after sign-in.
        state.saveUserState(state.addAccount(2002, "walker", "Sky Walker", null, "secret"), UserState.Data(listOf(TocSection("flipboard/topic%2Fscience").apply { title = "Science"; feedType = "topic" })))
        state.addSection("flipboard/topic%2Fart", "Art")
        // Art is added as an editorial board so that home has a board to tap while signed out.
        state.editorialBoards += "flipboard/topic%2Fart"
        rule.manager.user.reset()
        val app = rule.manager.appContext
        // Home is started from the package's launch intent, as it would be from the launcher.
        val launched = Robolectric.buildActivity(HomeCarouselActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        val home = launched.get()
        home.window.decorView.tap("Art")
        // Tapping a board while signed out shows a dialog. Its sign-in button starts the login
        // screen, and startNext builds whatever activity was started last.
        ShadowDialog.getLatestDialog().window!!.decorView.tap(app.getString(R.string.sign_in))
        val form = startNext().findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as LinearLayout
        (form.getChildAt(0) as EditText).setText("walker")
        (form.getChildAt(1) as EditText).setText("secret")
        form.getChildAt(2).performClick()

        // The second bottom-nav item selects the second page of the view flipper, which the next
        // line reads as the Following page.
        home.findViewById<android.view.ViewGroup>(R.id.bottom_nav_ui_bottom_nav).getChildAt(1).performClick()
        val following = home.findViewById<android.view.ViewGroup>(R.id.bottom_nav_ui_view_flipper).getChildAt(1)
        assertTrue(visibleTexts(following).toString(), until { "Science" in visibleTexts(following) })
        // Destroying the controller ends home's lifecycle at the end of the test.
        launched.destroy()
    }

    @Test
    fun anEmailedSignInCodeSignsInOnceAndAWrongOneIsRefused() {
        // The account's "email" token is the code the server accepts. Any other code, such as the
        // 111111 used first, is refused.
        rule.server.state.addAccount(2002, "walker", "Sky Walker", "walker@example.com", "secret").tokens["email"] = "424242"
        rule.manager.user.reset()
        val activity = Robolectric.buildActivity(AccountLoginActivity::class.java).setup().get()
        val form = activity.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as LinearLayout
        (form.getChildAt(0) as EditText).setText("walker@example.com")
        // The password field stays empty, so this sign-in goes through the code path only.
        val code = form.getChildAt(3) as EditText
        code.setText("111111")
        form.getChildAt(4).performClick()
        until { ShadowToast.getLatestToast() != null }
        assertEquals("The sign-in code is wrong or has expired.", ShadowToast.getTextOfLatestToast())
        assertFalse(rule.manager.user.isLoggedIn())

        code.setText("424242")
        form.getChildAt(4).performClick()
        until { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("2002", rule.manager.user.uid)
        // After one successful use the account has no tokens left, so the same code cannot sign in
        // again.
        assertTrue(rule.server.state.accounts().single().tokens.isEmpty())
    }

    @Test
    fun aSignInServicesTokenIsExchangedForItsAccount() {
        rule.server.state.addAccount(2002, "walker", "Sky Walker", "walker@example.com", "secret").tokens["googleplus"] = "auth-code"
        rule.manager.user.reset()
        val activity = Robolectric.buildActivity(AccountLoginActivity::class.java).setup().get()
        // Calls the success callback directly with a service name, a token and a token type. The
        // server finds the account whose token is stored under that same service name.
        activity.onSignInSuccess("googleplus", "auth-code", "authCode", null)
        until { activity.isFinishing }
        assertEquals("2002", rule.manager.user.uid)
    }

    @Test
    fun theFacebookButtonStartsTheFacebookLogin() {
        connectNetwork()
        startProviders()
        val activity = Robolectric.buildActivity(AccountLoginActivity::class.java).setup().get()
        val form = activity.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as LinearLayout
        (0 until form.childCount).map { form.getChildAt(it) }.first { it is Button && it.text == "Facebook" }.performClick()
        // Only the class of the next started activity is checked. No login completes in this test.
        assertEquals("com.facebook.FacebookActivity", shadowOf(activity).nextStartedActivity.component?.className)
    }
}
