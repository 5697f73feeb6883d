/*
 * Seeds two items into a science section, runs FeedUpdater.updateSection on it and records the
 * section's event bus. The main looper is pumped until a Finished event arrives or 10 s pass. The
 * test then checks that the items are ordered newest first and that the events run from Loading,
 * through one Item per item, to Finished.
 */
package flipboard.service

import android.os.Looper
import flipboard.model.TocSection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.ServerRule

@RunWith(RobolectricTestRunner::class)
class FeedUpdaterTest {
    @get:Rule
    val rule = ServerRule()

    @Test
    fun refreshingASectionFillsItFromTheServerAndTellsTheFeed() {
        val state = rule.server.state
        state.addSection("flipboard/topic%2Fscience", "Science")
        state.addItem("flipboard/topic%2Fscience", title = "Older", id = "i1")
        state.addItem("flipboard/topic%2Fscience", title = "Newest", id = "i2")
        val section = Section(TocSection("flipboard/topic%2Fscience"))
        // The test subscribes before the update starts, so the first event, Loading, is not
        // missed.
        val events = section.eventBus.events().test()

        assertTrue(FeedUpdater.updateSection(section, false, false))
        val deadline = System.currentTimeMillis() + 10_000
        // Each round idles the main looper, so work the updater posts there can run while this
        // thread waits.
        while (events.values().none { it is Section.SectionEvent.Finished } && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }

        Thread.sleep(200) // the updater's thread finishes its last step after posting Finished
        // "Newest" was added to the server second but must come first in the section.
        assertEquals(listOf("Newest", "Older"), section.items.map { it.title })
        val names = events.values().map { it.javaClass.simpleName }
        assertEquals("Loading", names.first())
        assertEquals("Finished", names.last())
        assertEquals(2, names.count { it == "Item" })
    }
}
