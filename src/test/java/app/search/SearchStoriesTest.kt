package app.search

import android.app.Activity
import android.widget.EditText
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.R
import com.google.android.material.tabs.TabLayout
import flipboard.model.ConfigSetting
import flipboard.service.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import testing.ServerRule
import testing.all
import testing.forgetConfig
import testing.idleUntil
import testing.openFromHome
import testing.serveConfig
import testing.until
import testing.visibleTexts
import testing.search

/**
 * The search screen's tabs follow the config's story-tab flag as it is when the screen is first
 * opened in a sandbox; this class runs in the sandbox of native graphics, where no other test opens
 * search, so that its search opens with the flag on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SearchStoriesTest {
    @get:Rule
    val rule = ServerRule()
    private lateinit var activity: Activity

    @After
    fun forget() = forgetConfig()

    /**
     * With story search on and [titles] as stories of a topic, searches [word] from Home's search tab,
     * waits for the results to show [shown] and opens the Stories tab; gives its list as it is now.
     */
    private fun searchStories(word: String, shown: String, titles: List<String>): () -> RecyclerView {
        rule.serveConfig(ConfigSetting().apply { enableStorySearch = true })
        until("the story tab on") { AppConfig.get().enableStorySearch }
        rule.server.state.addSection("flipboard/topic%2Fastronomy", "Astronomy")
        titles.forEach { rule.server.state.addItem("flipboard/topic%2Fastronomy", it, sourceURL = "https://news.example/$it") }
        activity = openFromHome(2, R.id.search_tab_field)
        return search(word, shown)
    }

    /** Searches [word] on the open search screen, waits for the results to show [shown] and opens the Stories tab; gives its list. */
    private fun search(word: String, shown: String): () -> RecyclerView {
        activity.findViewById<EditText>(R.id.search_view_input).search(word)
        val tabs = activity.findViewById<TabLayout>(R.id.search_results_tabLayout)
        until("the results") { tabs.tabCount == 6 && shown in visibleTexts(activity.window.decorView) }
        tabs.getTabAt(1)!!.select()
        val pager = activity.findViewById<ViewPager>(R.id.search_results_view_pager)
        return { (0 until pager.childCount).map { pager.getChildAt(it) }.single { it.left == pager.width } as RecyclerView }
    }

    @Test
    fun theStoriesTabListsTheStoriesThatHoldTheSearchedWord() {
        val stories = searchStories("star", "Star maps", listOf("A star is born", "Bread at home", "Star maps"))
        until("the stories") { visibleTexts(stories()).containsAll(listOf("A star is born", "Star maps")) }
        assertTrue(visibleTexts(stories()).toString(), "Bread at home" !in visibleTexts(stories()))
    }

    @Test
    fun aSecondSearchsStoriesTabListsAllItsStoriesWithNoRowLeftLoading() {
        val moon = searchStories("moon", "A blue moon", listOf("A blue moon") + (1..40).map { "Star story %02d".format(it) })
        until("the moon story") { "A blue moon" in visibleTexts(moon()) }
        val stories = search("star", "Star story 40")
        until("every star story") { stories().scrollBy(0, 1000); idleUntil(200) { false }; stories().adapter!!.itemCount == 40 && "Star story 01" in visibleTexts(stories()) }
        until("the first star story back in view") { stories().scrollBy(0, -1000); "Star story 40" in visibleTexts(stories()) }
        assertTrue(stories().all().none { it is ProgressBar })
    }

    @Test
    fun theStoriesTabEndsAtItsLastStory() {
        val stories = searchStories("moon", "A blue moon", listOf("A blue moon"))
        until("the story") { "A blue moon" in visibleTexts(stories()) }
        repeat(5) { stories().scrollBy(0, 1000); idleUntil(200) { false } }
        assertEquals(1, stories().adapter!!.itemCount)
        assertTrue(stories().all().none { it is ProgressBar })
    }
}
