/*
 * Checks the timestamp extensions getTimeAgo, getRelativeTime, getShortRelativeTime and
 * formatDateTime2 by giving them second-based times offset from the current clock and comparing
 * the results with exact strings.
 */
package timeutil

import org.robolectric.RuntimeEnvironment
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TimeAgoTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /** A timestamp in seconds, [minutes] before now. */
    private fun minutesAgo(minutes: Long) = (System.currentTimeMillis() / 1000L) - minutes * 60

    @Test
    fun relativeTimePicksTheFirstMatchingBucket() {
        assertEquals("just now", minutesAgo(0).getTimeAgo(context, false))
        assertEquals("1 hour ago", minutesAgo(90).getTimeAgo(context, false))
        // Thirty hours back reads as yesterday and fifty hours as 2 days ago; ninety minutes above
        // rounds down to 1 hour.
        assertEquals("yesterday", minutesAgo(30 * 60).getTimeAgo(context, false))
        assertEquals("2 days ago", minutesAgo(50 * 60).getTimeAgo(context, false))
        assertEquals("5m", minutesAgo(5).getTimeAgo(context, true))
        assertEquals("1 min", minutesAgo(1).getShortRelativeTime(context))
    }

    @Test
    fun futureTimesReadAsJustNowAndOldTimesAsADate() {
        assertEquals("just now", minutesAgo(-10).getRelativeTime(context))
        // Eight days back (11,520 minutes), the short form gives the formatted date rather than a
        // day count.
        val old = minutesAgo(8 * 24 * 60)
        assertEquals(old.formatDateTime2(context, false), old.getTimeAgo(context, true))
        assertFalse(old.getTimeAgo(context, true).endsWith("d"))
    }
}
