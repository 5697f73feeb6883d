package flipboard.activities

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import flipboard.app.FlipboardApplication
import flipboard.gui.section.SectionLinkHandler
import flipboard.service.FlipboardManager
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class SectionActivityTest {

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun anOpenedSectionShowsItsItemsFromTheServer() {
        val server = StandInServer()
        val app = RuntimeEnvironment.getApplication() as FlipboardApplication
        try {
            app.appManager.sharedPreferences.edit().putString(FlipboardManager.PREF_KEY_BASE_URL, server.start()).commit()
            server.state.signIn()
            app.appManager.user.setUserId("1001")
            server.state.addSection("flipboard/topic%2Fscience", "Science")
            server.state.addItem("flipboard/topic%2Fscience", "A comet returns", sourceURL = "https://example.com/comet")

            SectionLinkHandler.fromId("flipboard/topic%2Fscience").navigate(app, "test")
            val intent = shadowOf(app).nextStartedActivity
            val root = Robolectric.buildActivity(SectionActivity::class.java, intent).setup().get().window.decorView
            val deadline = System.currentTimeMillis() + 15_000
            while ("A comet returns" !in texts(root) && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            assertTrue(texts(root).toString(), "A comet returns" in texts(root))
        } finally {
            server.shutdown()
        }
    }
}
