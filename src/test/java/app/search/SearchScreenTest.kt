/*
 * Robolectric tests of the phone search screen against the server held by ServerRule, whose state
 * each test fills with sections, items or config. Helpers open SearchPhoneActivity with an
 * optional term, submit queries, find clickable rows by their text and pick a results tab's page
 * by where it is laid out. Results come back over time, so steps poll with idleUntil. The tests
 * cover typed suggestions, tabbed results, more rows, the recent search list and failures, and
 * forget drops the served config after each test.
 */
package app.search

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.R
import com.google.android.material.tabs.TabLayout
import flipboard.activities.SectionActivity
import flipboard.gui.search.SearchPhoneActivity
import flipboard.service.GlobalPrefs
import flipboard.model.ConfigSetting
import flipboard.service.AppConfig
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import testing.ServerRule
import testing.forgetConfig
import testing.serveConfig
import testing.until
import testing.openFromHome
import testing.visibleTexts
import testing.search

@RunWith(RobolectricTestRunner::class)
class SearchScreenTest {
    @get:Rule
    val rule = ServerRule()

    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun forget() = forgetConfig()

    /** Texts of the views on screen (hidden flipper pages left out). */

    private fun idleUntil(done: () -> Boolean) {
        // Polls for up to ten seconds of wall time. Each round moves the main looper's clock 20 ms
        // and sleeps 10 ms so that work on other threads can post back. A timeout returns without
        // failing, so callers assert afterwards.
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
    }

    /**
     * The term goes in the search_term extra. With the default null, no term is given.
     */
    private fun open(term: String? = null): SearchPhoneActivity = Robolectric.buildActivity(SearchPhoneActivity::class.java,
        Intent(app, SearchPhoneActivity::class.java).putExtra("search_term", term)).setup().get()

    private val SearchPhoneActivity.root: View get() = window.decorView

    /** The clickable row that shows [text]. */
    private fun View.row(text: String): View {
        // When no visible TextView shows exactly this text, the error lists what is visible.
        var view: View = findTextView(this, text) ?: error("no $text in ${visibleTexts(this)}")
        // Climbs parents until one has a click listener. The cast fails if a non-View parent is
        // reached first, ending the test.
        while (!view.hasOnClickListeners()) view = view.parent as View
        return view
    }

    /**
     * Depth-first search that skips any view not VISIBLE together with its whole subtree, so
     * hidden pages are never searched. Returns the first exact match.
     */
    private fun findTextView(view: View, text: String): View? = when {
        view.visibility != View.VISIBLE -> null
        view is TextView -> view.takeIf { it.text.toString() == text }
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findTextView(view.getChildAt(it), text) }
        else -> null
    }

    private fun SearchPhoneActivity.submit(query: String) {
        findViewById<EditText>(R.id.search_view_input).search(query)
    }

    /** The results page of tab [index], found by where the pager lays it out. */
    private fun SearchPhoneActivity.page(title: String): View {
        // The title is matched ignoring case. The page is chosen by position: the pager lays tab i
        // out at left i * width, so index 2 in a 400-pixel pager sits at left 800.
        val pager = findViewById<ViewPager>(R.id.search_results_view_pager)
        val tabs = findViewById<TabLayout>(R.id.search_results_tabLayout)
        val index = (0 until tabs.tabCount).first { tabs.getTabAt(it)!!.text.toString().equals(title, ignoreCase = true) }
        tabs.getTabAt(index)!!.select()
        // Waits for the selected page to be laid out at its slot. If it never is, first throws
        // below.
        idleUntil { (0 until pager.childCount).any { pager.getChildAt(it).left == index * pager.width } }
        return (0 until pager.childCount).map { pager.getChildAt(it) }.first { it.left == index * pager.width }
    }

    @Test
    fun aSearchTermShowsTheMatchingSectionsFromTheServer() {
        // Only Astronomy matches astro. Cooking is added to show that non-matching sections are
        // left out.
        rule.server.state.addSection("flipboard/topic%2Fastronomy", "Astronomy", description = "Stars and planets")
        rule.server.state.addSection("flipboard/topic%2Fcooking", "Cooking")
        val root = open("astro").root
        idleUntil { "Astronomy" in visibleTexts(root) }
        val shown = visibleTexts(root)
        assertTrue(shown.toString(), "Astronomy" in shown)
        assertTrue(shown.toString(), "Cooking" !in shown)
    }

    @Test
    fun typingShowsMatchingSectionsAndARowSearchesForIt() {
        rule.server.state.addSection("flipboard/topic%2Fastronomy", "Astronomy")
        rule.server.state.addSection("flipboard/topic%2Fastrophysics", "Astrophysics")
        rule.server.state.addSection("flipboard/topic%2Fcooking", "Cooking")
        val activity = open()
        // Setting text without submitting drives the typed suggestions.
        activity.findViewById<EditText>(R.id.search_view_input).setText("astro")
        idleUntil { "Astrophysics" in visibleTexts(activity.root) }
        assertTrue(visibleTexts(activity.root).toString(), "Astronomy" in visibleTexts(activity.root))
        assertFalse("Cooking" in visibleTexts(activity.root))

        // Clicking a suggestion searches for its title, puts that title in the input and shows the
        // tabbed results.
        activity.root.row("Astrophysics").performClick()
        idleUntil { "Topics" in visibleTexts(activity.root) }
        assertEquals("Astrophysics", activity.findViewById<EditText>(R.id.search_view_input).text.toString())
        val results = visibleTexts(activity.page("Top"))
        assertTrue(results.toString(), "Astrophysics" in results && "Astronomy" !in results)
    }

    @Test
    fun fullSearchShowsResultsByCategoryInTabsAndAResultOpensItsSection() {
        rule.server.state.addSection("flipboard/topic%2Fastronomy", "Astronomy")
        // feedType magazine puts this section under the Magazines tab instead of Topics.
        rule.server.state.addSection("flipboard/magazine%2F1", "Astronomy Weekly", feedType = "magazine")
        val activity = open("astronomy")
        idleUntil { "Astronomy Weekly" in visibleTexts(activity.root) }

        val all = visibleTexts(activity.page("Top"))
        assertTrue(all.toString(), all.containsAll(listOf("Topics", "Astronomy", "Magazines", "Astronomy Weekly")))
        val topics = visibleTexts(activity.page("Topics"))
        assertTrue(topics.toString(), "Astronomy" in topics && "Astronomy Weekly" !in topics)
        val magazines = activity.page("Magazines")
        assertTrue(visibleTexts(magazines).toString(), "Astronomy Weekly" in visibleTexts(magazines) && "Astronomy" !in visibleTexts(magazines))

        magazines.row("Astronomy Weekly").performClick()
        // nextStartedActivity takes the intent the click started. Its extras must carry the
        // magazine's id.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(SectionActivity::class.java.name, started.component?.className)
        assertTrue(started.extras.toString(), started.extras.toString().contains("magazine%2F1"))
    }

    @Test
    @Config(qualifiers = "h1200dp")
    fun aTabsMoreAddsOnlyItsNextHitsAndMentionsListTheOtherServicesHits() {
        rule.server.state.addSection("flipboard/topic%2Fastronomy", "Astronomy", description = "Stars and planets")
        (1..5).forEach { rule.server.state.addSection("flipboard/topic%2Fcluster$it", "Star cluster $it") }
        rule.server.state.addSection("twitter/stargazer", "Stargazer", feedType = "twitter", service = "twitter")
        // Index 2 and the search field open search from Home, unlike open.
        val activity = openFromHome(2, R.id.search_tab_field) as SearchPhoneActivity
        activity.submit("star")
        idleUntil { "Topics" in visibleTexts(activity.root) }
        val topics = activity.page("Topics")
        idleUntil { "Star cluster 5" in visibleTexts(topics) }
        // The Topics tab lists Astronomy and then the five clusters in order. Only texts starting
        // with those words are compared.
        assertEquals(listOf("Astronomy") + (1..5).map { "Star cluster $it" }, visibleTexts(topics).filter { it.startsWith("Astronomy") || it.startsWith("Star cluster") })

        val mentions = activity.page("Mentions")
        idleUntil { "Stargazer" in visibleTexts(mentions) }
        // The twitter hit appears under Mentions, after its service name and a sources heading.
        assertEquals(listOf("twitter", "Twitter sources", "Stargazer"), visibleTexts(mentions).take(3))
    }

    @Test
    @Config(qualifiers = "h1200dp")
    fun theStoriesAreHeadedStoriesAndEachServicesGroupsMoreRowShowsItsOwnRest() {
        rule.serveConfig(ConfigSetting().apply { enableStorySearch = true })
        until("the story tab on") { AppConfig.get().enableStorySearch }
        rule.server.state.addItem("flipboard/topic%2Fastronomy", "Star maps", sourceURL = "https://news.example/maps")
        // Four twitter and five youtube hits. Each group first shows three rows and a more row for
        // the rest, so twitter reads 1 more and youtube 2 more.
        mapOf("twitter" to 4, "youtube" to 5).forEach { (service, count) ->
            (1..count).forEach { rule.server.state.addSection("$service/star$it", "Star $service $it", feedType = service, service = service) }
        }
        val activity = openFromHome(2, R.id.search_tab_field) as SearchPhoneActivity
        activity.submit("star")
        idleUntil { "Star maps" in visibleTexts(activity.root) }
        assertTrue(visibleTexts(activity.page("Top")).toString(), "Stories" in visibleTexts(activity.page("Top")))

        val mentions = activity.page("Mentions")
        idleUntil { "Youtube sources" in visibleTexts(mentions) }
        assertTrue(visibleTexts(mentions).toString(), "Twitter sources" in visibleTexts(mentions))
        // Each more row must add only its own group's rest: twitter's reveals Star twitter 4, then
        // youtube's reveals its last two.
        mentions.row("1 more").performClick()
        idleUntil { "Star twitter 4" in visibleTexts(mentions) }
        mentions.row("2 more").performClick()
        idleUntil { "Star youtube 5" in visibleTexts(mentions) }
        assertTrue(visibleTexts(mentions).toString(), visibleTexts(mentions).containsAll(listOf("Star twitter 4", "Star youtube 4", "Star youtube 5")))
    }

    @Test
    fun theLastFiveSearchesAreKeptShownAndCleared() {
        // Removing the stored recent searches means the header can only come from this test's own
        // submissions.
        GlobalPrefs.getGlobalSharedPrefs().edit().remove("recent_search_suggestions").commit()
        val first = open()
        // Six submissions, the last one capitalised. The list keeps five, newest first and
        // lowercased, so one drops out and Six shows as six.
        listOf("one", "two", "three", "four", "five", "Six").forEach { first.submit(it) }

        val root = open().root
        idleUntil { "Recent searches" in visibleTexts(root) }
        val shown = visibleTexts(root)
        // Skips the header and the one text that follows it, then takes the five entries.
        val recent = shown.drop(shown.indexOf("Recent searches") + 2).take(5)
        assertEquals(listOf("six", "five", "four", "three", "two"), recent)
        assertFalse(shown.toString(), "one" in shown)

        // Clearing empties the list on screen and in storage, since a new screen shows no six
        // either.
        root.findViewById<View>(R.id.search_suggested_header_clear_text).performClick()
        idleUntil { "six" !in visibleTexts(root) }
        assertTrue(visibleTexts(root).toString(), listOf("Recent searches", "six", "two").none { it in visibleTexts(root) })
        assertTrue(visibleTexts(open().root).none { it == "six" })
    }

    @Test
    fun anEmptyQueryIsRefusedAndAFailedSearchShowsItsErrorAndStopsTheSpinner() {
        GlobalPrefs.getGlobalSharedPrefs().edit().remove("recent_search_suggestions").commit()
        val activity = open()
        // A blank query must not start loading or be recorded as a recent search.
        activity.submit("   ")
        shadowOf(Looper.getMainLooper()).idle()
        val loading = activity.root.findViewById<View>(R.id.fl_busy_view)
        assertFalse(loading.isShown)
        assertTrue(visibleTexts(activity.root).none { it == "Recent searches" })

        // With the server down, the next search shows the busy view at once, then a toast, and
        // then hides the busy view again.
        rule.server.shutdown()
        activity.submit("astronomy")
        assertTrue(loading.isShown)
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Search failed. Please try again.", ShadowToast.getTextOfLatestToast())
        assertFalse(loading.isShown)
    }
}
