/*
 * Opens the science topic section, as navigated from search, against a StandInServer seeded with
 * items. It checks the cards' visible texts, that a video card's image view is shown, and that a
 * section whose server is gone shows the general error string. Each test signs in before seeding.
 * openScience must come after the seeding, because it navigates and builds the activity at once.
 * until polls a condition up to a deadline, and the @After closes activities and shuts the server
 * down.
 */
package app.feed

import android.view.View
import app.R
import flipboard.activities.SectionActivity
import flipboard.app.FlipboardApplication
import flipboard.gui.section.SectionLinkHandler
import flipboard.model.FeedItem
import flipboard.model.Image
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import testing.closeActivities
import testing.signInTo
import testing.until
import testing.visibleTexts

/** What the cards of a section opened from search show, and what the feed shows when it can't load. */
@RunWith(RobolectricTestRunner::class)
class SectionFeedCardsTest {
    private val server = StandInServer()
    private val app = RuntimeEnvironment.getApplication() as FlipboardApplication

    @After
    fun stop() {
        closeActivities()
        server.shutdown()
    }

    /**
     * navigate only records a started intent; let discards its result, builds SectionActivity from
     * that intent and returns the window's root view.
     */
    private fun openScience() = SectionLinkHandler.fromId("flipboard/topic%2Fscience").navigate(app, "search").let {
        Robolectric.buildActivity(SectionActivity::class.java, shadowOf(app).nextStartedActivity).setup().get().window.decorView
    }

    @Test
    fun aPostCardNamesItsAuthorOrSourceAndAStatusCardItsAuthorWithoutANumber() {
        app.signInTo(server)
        // The feed lists the newest item first.
        server.state.addItem("flipboard/topic%2Fscience", FeedItem(FeedItem.TYPE_STATUS).apply { id = "note"; text = "Clear skies tonight"; authorDisplayName = "Bo Chen" })
        server.state.addItem("flipboard/topic%2Fscience", FeedItem(FeedItem.TYPE_POST).apply {
            id = "moon"; title = "A blue moon"; sourceURL = "https://sky.example/moon"; sourceDomain = "sky.example"; excerptText = "Twice in a month"
        })
        server.state.addItem("flipboard/topic%2Fscience", FeedItem(FeedItem.TYPE_POST).apply {
            id = "comet"; title = "A comet returns"; sourceURL = "https://example.com/comet"; authorDisplayName = "Ann Lee"; excerptText = "It was last seen long ago"
        })
        val root = openScience()
        // The status item was added first, so it is the last card; waiting for its text waits for
        // the whole feed to appear.
        until("cards") { "Clear skies tonight" in visibleTexts(root) }

        val texts = visibleTexts(root)
        assertTrue(texts.containsAll(listOf("Ann Lee", "sky.example", "Bo Chen")))
        // No card may show a number followed by a dot, such as 1., or either item's excerpt text.
        assertEquals(emptyList<String>(), texts.filter { it.matches(Regex("\\d+\\.")) || it.startsWith("It was") || it.startsWith("Twice") })
    }

    @Test
    fun aVideoCardShowsItsPoster() {
        app.signInTo(server)
        server.state.addItem("flipboard/topic%2Fscience", FeedItem(FeedItem.TYPE_VIDEO).apply {
            id = "clip"; title = "The comet on film"; sourceURL = "https://example.com/clip"; posterImage = Image(server.baseUrl() + "images/clip.png")
        })
        val root = openScience()
        // The video's only image is its poster, so a shown image view means the poster is what
        // fills the card.
        until("poster") { root.findViewById<View>(R.id.section_feed_card_image)?.isShown == true }
    }

    @Test
    fun aSectionThatCannotLoadTellsTheUser() {
        app.signInTo(server)
        // The server is shut before the section opens, so the load fails; the wait below is given
        // 15 s for the error to surface.
        server.shutdown()
        val root = openScience()
        until("error shown", 15_000) { app.getString(R.string.section_error_general) in visibleTexts(root) }
    }
}
