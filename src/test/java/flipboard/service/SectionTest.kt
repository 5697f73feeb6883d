/*
 * Runs as a plain JVM unit test with no Robolectric runner. It checks that isSameAs ignores an
 * "auth/" prefix on the section id, that a section counts as at its end only while it has no next
 * page key, and that replayEvents describes the section's state in a fixed order.
 */
package flipboard.service

import flipboard.model.FeedItem
import flipboard.model.TocSection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SectionTest {
    private fun section(id: String) = Section(TocSection(id))

    @Test
    fun sameSectionWhateverTheAuthPrefix() {
        assertTrue(section("auth/flipboard/topic%2Fscience").isSameAs(section("flipboard/topic%2Fscience")))
        assertFalse(section("flipboard/topic%2Fscience").isSameAs(section("flipboard/topic%2Fart")))
    }

    @Test
    fun theFeedEndsWithoutANextPageKey() {
        val section = section("flipboard/topic%2Fscience")
        // A new section has no next page key, so it starts out at its end.
        assertTrue(section.isEof())
        section.setNextPageKey("page2")
        assertFalse(section.isEof())
    }

    @Test
    fun replayedEventsTellTheFeedsStateInOrder() {
        val section = section("flipboard/topic%2Fscience")
        section.addItems(listOf(FeedItem("post").apply { id = "a" }, FeedItem("post").apply { id = "b" }))
        // toList().blockingGet() returns only after the replay completes, so the list holds every
        // replayed event.
        val events = section.replayEvents().toList().blockingGet()
        assertEquals(
            listOf("Updated", "Cancelled", "Item", "Item", "Finished"),
            events.map { it.javaClass.simpleName })
        // The Item events come in item order after Updated and Cancelled, so index 3 is the second
        // item, "b".
        assertEquals("b", (events[3] as Section.SectionEvent.Item).item.id)
    }
}
