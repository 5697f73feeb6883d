/*
 * Drives AppPromptManager's relogin and update prompts inside a settings GenericFragmentActivity
 * and finds their DialogFragments by tag. The config that ConfigRepositoryKt keeps in a static
 * cachedConfig field is reached by reflection and cleared, so each test parses the config it
 * serves and leaves none behind. forget also removes the two prompt preferences and the relogging
 * flag. The main looper is idled after each prompt call and click, so posted fragment work and
 * dialog callbacks run before the assertions.
 */
package flipboard.service

import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import flipboard.activities.GenericFragmentActivity
import flipboard.model.ConfigSetting
import org.junit.After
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
import org.robolectric.shadows.ShadowNetworkCapabilities
import testing.ServerRule

@RunWith(RobolectricTestRunner::class)
class AppPromptManagerTest {
    @get:Rule
    val rule = ServerRule()

    /** The parsed config is kept for the whole process; each test starts and ends without it. */
    private val cachedConfig = Class.forName("flipboard.service.ConfigRepositoryKt").getDeclaredField("cachedConfig").apply { isAccessible = true }

    @After
    fun forget() {
        // The field is static, so set takes a null receiver.
        cachedConfig.set(null, null)
        rule.manager.sharedPreferences.edit().remove("rate_time").remove("update_alert_count").commit()
        rule.manager.setReloggingIn(false)
    }

    /**
     * Gives the shadow ConnectivityManager an active network with internet capability, so code
     * that checks connectivity sees the device as online.
     */
    private fun serveConfig(config: ConfigSetting) {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val online = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        rule.server.state.setConfig(config)
        // Cleared again after the new config is served, so the next read parses the fetched file
        // instead of a value cached earlier in the test.
        cachedConfig.set(null, null)
        val file = rule.manager.getRemoteConfigFile("config.json")
        // The download runs off this thread, so the loop polls for the local file for up to 10 s;
        // on timeout it returns without failing.
        val deadline = System.currentTimeMillis() + 10_000
        while (!file.localFile.exists() && System.currentTimeMillis() < deadline) Thread.sleep(10)
    }

    /**
     * After setup, the main looper is idled so the settings fragment is fully attached before any
     * prompt is shown.
     */
    private fun openSettings() = Robolectric.buildActivity(
        GenericFragmentActivity::class.java,
        GenericFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), "Settings", GenericFragmentActivity.TYPE_SETTINGS, "profile")
    ).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * The cast throws if a fragment with that tag is not a DialogFragment.
     */
    private fun dialogs(activity: GenericFragmentActivity, tag: String) =
        activity.supportFragmentManager.fragments.filter { it.tag == tag }.map { it as DialogFragment }

    @Test
    fun reloginWaitsForAnActivityAndAsksOnlyOnceAtATime() {
        // No activity is open yet, so the request must not set the relogging flag.
        AppPromptManager.relogin("twitter", null, "Sign in again", true)
        assertFalse(rule.manager.isReloggingIn())

        val activity = openSettings()
        // Two requests in a row; single() below proves that only one dialog was added.
        AppPromptManager.relogin("twitter", null, "Sign in again", true)
        AppPromptManager.relogin("twitter", null, "Sign in again", true)
        shadowOf(Looper.getMainLooper()).idle()
        val ask = dialogs(activity, "relogin").single()
        assertTrue(rule.manager.isReloggingIn())
        (ask.dialog as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // After the negative button, the flag must be cleared and the settings activity must stay
        // open.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(rule.manager.isReloggingIn())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun belowTheMinimumVersionTheUpdatePromptCannotBeDeclinedAndCancellingCloses() {
        // The required minimum is set far above the app's own version, so the update prompt
        // becomes mandatory.
        serveConfig(ConfigSetting().apply { appMinimumVersion = "999.0" })
        val activity = openSettings()
        AppPromptManager.showUpdateOrRatePrompts(activity)
        shadowOf(Looper.getMainLooper()).idle()
        val prompt = dialogs(activity, "upgrade").single().dialog as AlertDialog
        // The ?. makes this pass when the negative button is missing (null != VISIBLE) as well as
        // when it is hidden.
        assertTrue(prompt.getButton(DialogInterface.BUTTON_NEGATIVE)?.visibility != View.VISIBLE)
        // Cancelling, as with back or an outside tap, is the only way out, and it must finish the
        // host activity.
        prompt.cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }
}
