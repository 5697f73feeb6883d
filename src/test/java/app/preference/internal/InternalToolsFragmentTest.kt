package app.preference.internal

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import flipboard.activities.GenericFragmentActivity
import flipboard.service.FlapEnvironment
import flipboard.service.FlipboardManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import testing.ServerRule

@RunWith(RobolectricTestRunner::class)
class InternalToolsFragmentTest {
    @get:Rule
    val rule = ServerRule()

    /**
     * Lists every preference depth first, groups included, so the search finds one nested in a
     * category.
     */
    private fun all(group: PreferenceGroup): List<Preference> = (0 until group.preferenceCount).flatMap {
        val p = group.getPreference(it)
        listOf(p) + if (p is PreferenceGroup) all(p) else emptyList()
    }

    /**
     * Returns the first EditText found depth first, or null; it reaches the input field inside the
     * dialog's view tree.
     */
    private fun editText(view: View): EditText? = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { editText(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun theServerPickerPointsTheAppAtTheChosenServerAndBackToTheBuildsOne() {
        val standIn = rule.manager.flapBaseUrl
        assertNotEquals(FlapEnvironment.getDefaultBaseUrl(), standIn)
        val intent = GenericFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), "Internal tools", GenericFragmentActivity.TYPE_INTERNAL_TOOLS, "settings")
        val activity = Robolectric.buildActivity(GenericFragmentActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val screen = activity.supportFragmentManager.fragments.filterIsInstance<InternalToolsFragment>().single().preferenceScreen
        val server = all(screen).single { it.title == "Flap base URL" }
        assertEquals(standIn, server.summary.toString())

        // Each pick opens a fresh dialog from the preference, optionally types text, clicks the
        // button, and idles so the click's effects land before the checks.
        fun pick(button: Int, typed: String? = null) {
            server.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            typed?.let { editText(dialog.window!!.decorView)!!.setText(it) }
            dialog.getButton(button).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        pick(DialogInterface.BUTTON_NEUTRAL)
        assertEquals(FlapEnvironment.getDefaultBaseUrl(), server.summary?.toString().orEmpty())
        assertEquals(null, rule.manager.sharedPreferences.getString(FlipboardManager.PREF_KEY_BASE_URL, null))

        pick(DialogInterface.BUTTON_POSITIVE, "  $standIn ")
        assertEquals(standIn, server.summary.toString())
        assertEquals(standIn, rule.manager.sharedPreferences.getString(FlipboardManager.PREF_KEY_BASE_URL, null))
        // trimEnd followed by one slash gives the same expected string whether or not standIn
        // already ends with a slash.
        assertEquals(standIn.trimEnd('/') + "/", rule.manager.flap.baseUrl())
    }
}
