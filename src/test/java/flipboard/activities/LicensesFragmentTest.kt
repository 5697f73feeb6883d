/*
 * Checks that the Licenses entry in settings adds a LicensesFragment, titles the activity, and
 * points the fragment's WebView at licenses.html in the app assets. It then reads that asset
 * directly to confirm it exists and holds an HTML page.
 */
package flipboard.activities

import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.ServerRule
import testing.openFromHome
import testing.tap
import testing.until

@RunWith(RobolectricTestRunner::class)
class LicensesFragmentTest {
    @get:Rule
    val rule = ServerRule()

    @Test
    fun settingsShowsTheLicensesPageFromTheAssets() {
        val activity = openFromHome(4, flipboard.R.id.profile_tab_settings) as FragmentActivity
        activity.window.decorView.tap("Licenses")
        // The fragment is added after the tap. The test waits for it before single() requires
        // exactly one.
        until("the licenses") { activity.supportFragmentManager.fragments.any { it is LicensesFragment } }
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<LicensesFragment>().single()
        assertEquals("Licenses", activity.title)

        val url = shadowOf(fragment.requireView() as WebView).lastLoadedUrl
        assertEquals("file:///android_asset/licenses.html", url)
        // Removing the file URL prefix leaves the asset path, so the page the WebView was given is
        // opened straight from assets.
        val page = activity.assets.open(url.removePrefix("file:///android_asset/")).use { String(it.readBytes()) }
        assertTrue(page.contains("<html", ignoreCase = true))
    }
}
