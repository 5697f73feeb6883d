package app.search

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import flipboard.gui.search.SearchPhoneActivity
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.ServerRule

@RunWith(RobolectricTestRunner::class)
class SearchScreenTest {
    @get:Rule
    val rule = ServerRule()

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun aSearchTermShowsTheMatchingSectionsFromTheServer() {
        rule.server.state.addSection("flipboard/topic%2Fastronomy", "Astronomy", description = "Stars and planets")
        rule.server.state.addSection("flipboard/topic%2Fcooking", "Cooking")
        val intent = Intent(RuntimeEnvironment.getApplication(), SearchPhoneActivity::class.java)
            .putExtra("search_term", "astro")
        val activity = Robolectric.buildActivity(SearchPhoneActivity::class.java, intent).setup().get()

        val root = activity.window.decorView
        val deadline = System.currentTimeMillis() + 10_000
        while (texts(root).none { it == "Astronomy" } && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val shown = texts(root)
        assertTrue(shown.toString(), "Astronomy" in shown)
        assertTrue(shown.toString(), "Cooking" !in shown)
    }
}
