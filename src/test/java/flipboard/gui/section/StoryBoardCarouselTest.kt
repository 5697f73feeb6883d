/*
 * Opens a section screen against a local StandInServer and checks how a storyboard group from the
 * feed is drawn and tapped. The app's base URL is pointed at the server, a storyboard group
 * holding two posts is seeded into a science topic feed, and the SectionActivity is built from the
 * intent that SectionLinkHandler started. The test polls the view tree until a
 * StoryBoardCarouselView shows the last story's title. It then checks the card's texts in order,
 * clicks the first story and reads the ItemActivity intent that this starts. After the test,
 * activities are closed and the server is shut down.
 */
package flipboard.gui.section

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import flipboard.activities.ItemActivity
import flipboard.activities.SectionActivity
import flipboard.app.FlipboardApplication
import flipboard.gui.section.item.StoryBoardCarouselView
import flipboard.model.FeedItem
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
import testing.idleUntil
import testing.texts

/** A storyboard in a section's feed is one card whose pages are its stories; a tapped page opens its story. */
@RunWith(RobolectricTestRunner::class)
class StoryBoardCarouselTest {
    private val server = StandInServer()
    private val app = RuntimeEnvironment.getApplication() as FlipboardApplication

    @After
    fun stop() {
        closeActivities()
        server.shutdown()
    }

    @Test
    fun aStoryboardShowsItsStoriesAsPagesAndATappedPageOpensItsStory() {
        // commit() writes synchronously, so the base URL and the custom-tabs flag are stored
        // before the section is opened below.
        app.appManager.sharedPreferences.edit().putString(FlipboardManager.PREF_KEY_BASE_URL, server.start())
            .putBoolean("pref_key_use_chrome_custom_tabs", false).commit()
        server.state.signIn()
        app.appManager.user.setUserId("1001")
        // The index i gives each post both its id and its URL suffix, so the first title, "A comet
        // returns", has id story0, which the last assertion expects.
        val stories = listOf("A comet returns", "The comet's tail").mapIndexed { i, title ->
            FeedItem(FeedItem.TYPE_POST).apply { id = "story$i"; this.title = title; sourceURL = "https://example.com/$i"; dateCreated = 1_700_000_000L }
        }
        // The group carries the storyboard group type and holds the two posts as its items, so the
        // feed gets one entry whose children are the stories.
        server.state.addItem("flipboard/topic%2Fscience", FeedItem("group").apply { id = "board"; title = "Comet week"; groupType = FeedItem.GROUP_TYPE_STORYBOARD; items = stories })
        SectionLinkHandler.fromId("flipboard/topic%2Fscience").navigate(app, "test")
        // The intent that navigate started is taken from the application's shadow, and the
        // activity is built and set up from exactly that intent.
        val activity = Robolectric.buildActivity(SectionActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()

        // This is a lambda rather than a value, so each call searches the current view tree
        // instead of a snapshot taken before the feed loaded.
        val card = { activity.window.decorView.all().filterIsInstance<StoryBoardCarouselView>().firstOrNull() }
        // Waits up to 15_000 ms for the card to exist and show the second story, the last of the
        // three expected texts.
        idleUntil(15_000) { card()?.let { "The comet's tail" in texts(it) } == true }
        // The filter drops unrelated texts and distinct() drops repeats, so the assertion checks
        // only the order: the group title first, then the stories in feed order.
        assertEquals(listOf("Comet week", "A comet returns", "The comet's tail"), texts(card()!!).filter { it in listOf("Comet week", "A comet returns", "The comet's tail") }.distinct())

        // The TextView may not carry the listener itself, so the chain of parents is walked up to
        // the first view with a click listener; if there is none, first() throws and the test
        // fails.
        card()!!.all().first { it is TextView && it.text == "A comet returns" }.let { generateSequence(it) { v -> v.parent as? View }.first { v -> v.hasOnClickListeners() } }.performClick()
        // If the click started nothing, this is null, and the ?. calls below let the assertions
        // fail on that value instead of throwing.
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(ItemActivity::class.java.name, opened?.component?.className)
        assertEquals("story0", opened?.getStringExtra(ItemActivity.EXTRA_ITEM_ID))
    }
}
