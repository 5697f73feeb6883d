/*
 * Converts an ISO-8601 instant string to epoch milliseconds and returns 0 for null or unparsable
 * input, so "1970-01-01T00:00:01Z" gives 1000.
 */
package timeutil

import java.time.Instant

object IsoTimeParser {
    fun parseToEpochMillis(s: String?): Long {
        if (s == null) return 0L
        return try {
            Instant.parse(s).toEpochMilli()
        } catch (e: Throwable) {
            0L
        }
    }
}
