package flipboard.activities

import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LicensesFragmentTest {
    @Test
    fun theLicensesPageFromTheAssetsIsShown() {
        val activity = Robolectric.buildActivity(FlipboardActivity::class.java).setup().get()
        val fragment = LicensesFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        val url = shadowOf(fragment.requireView() as WebView).lastLoadedUrl
        assertEquals("file:///android_asset/licenses.html", url)
        val page = activity.assets.open(url.removePrefix("file:///android_asset/")).use { String(it.readBytes()) }
        assertTrue(page.contains("<html", ignoreCase = true))
    }
}
