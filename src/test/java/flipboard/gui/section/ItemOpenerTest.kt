/*
 * Checks both ways a tapped post card can open: first with the custom tab preference off, where
 * the tap starts ItemActivity carrying the item id; then, with a browser activity and a custom
 * tabs service registered in the shadow package manager and the preference on, where the tap
 * starts an ACTION_VIEW of the item's URL aimed at that browser's package. The card helper polls
 * the main looper until the feed shows the title.
 */
package flipboard.gui.section

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.browser.customtabs.CustomTabsService
import androidx.recyclerview.widget.RecyclerView
import flipboard.activities.ItemActivity
import flipboard.activities.SectionActivity
import flipboard.app.FlipboardApplication
import flipboard.service.FlipboardManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import testing.all
import testing.closeActivities
import testing.texts

/** A tap on a post card of an opened section opens the item: the item screen, or a custom tab when that setting is on. */
@RunWith(RobolectricTestRunner::class)
class ItemOpenerTest {
    /**
     * One server per test instance, started inside the test and shut down in stop.
     */
    private val server = StandInServer()
    private val app = RuntimeEnvironment.getApplication() as FlipboardApplication

    @After
    fun stop() {
        closeActivities()
        server.shutdown()
    }

    /** The card showing [title] in the section's feed, once it has loaded. */
    private fun card(activity: SectionActivity, title: String): View {
        // Each try runs the tasks posted to the main looper, looks for the card and sleeps 20 ms
        // before trying again. The test fails with an AssertionError if no card appears within 15
        // seconds.
        val deadline = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            val list = activity.window.decorView.all().filterIsInstance<RecyclerView>().firstOrNull { texts(it).contains(title) }
            // Returns the list's direct child holding the title, which is the row that takes the
            // click, not the text view inside it.
            list?.let { l -> (0 until l.childCount).map { l.getChildAt(it) }.firstOrNull { title in texts(it) } }?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no card $title")
    }

    @Test
    fun aTappedCardOpensTheItemScreenOrACustomTabWhenThatIsOn() {
        val prefs = app.appManager.sharedPreferences
        // The custom tab preference is set off explicitly, so the first tap's result does not
        // depend on its default.
        prefs.edit().putString(FlipboardManager.PREF_KEY_BASE_URL, server.start()).putBoolean("pref_key_use_chrome_custom_tabs", false).commit()
        server.state.signIn()
        app.appManager.user.setUserId("1001")
        server.state.addItem("flipboard/topic%2Fscience", "A comet returns", id = "comet", sourceURL = "https://example.com/comet")
        SectionLinkHandler.fromId("flipboard/topic%2Fscience").navigate(app, "test")
        val activity = Robolectric.buildActivity(SectionActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()

        card(activity, "A comet returns").performClick()
        // nextStartedActivity takes the recorded intent off the queue, so the later read finds
        // only the intent started by the second tap.
        val itemScreen = shadowOf(activity).nextStartedActivity
        assertEquals(ItemActivity::class.java.name, itemScreen.component?.className)
        assertEquals("comet", itemScreen.getStringExtra(ItemActivity.EXTRA_ITEM_ID))

        // A browser that serves custom tabs, and the setting on.
        val pm = shadowOf(app.packageManager)
        val browser = ComponentName("org.example.browser", "org.example.browser.Main")
        // Both the web VIEW filter for http and https and the custom tabs service are registered
        // under one package, the one the tab intent must name.
        pm.addActivityIfNotPresent(browser)
        pm.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addCategory(Intent.CATEGORY_BROWSABLE); addDataScheme("http"); addDataScheme("https")
        })
        val tabs = ComponentName("org.example.browser", "org.example.browser.Tabs")
        pm.addServiceIfNotPresent(tabs)
        pm.addIntentFilterForService(tabs, IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION))
        prefs.edit().putBoolean("pref_key_use_chrome_custom_tabs", true).commit()

        // The card is looked up again, since the feed may have rebuilt its rows since the first
        // tap.
        card(activity, "A comet returns").performClick()
        val tab = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, tab.action)
        assertEquals("https://example.com/comet", tab.dataString)
        assertEquals("org.example.browser", tab.`package`)
    }
}
