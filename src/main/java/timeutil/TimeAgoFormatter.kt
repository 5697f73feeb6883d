package timeutil

import android.content.Context

/**
 * The relative-time helpers of TimeAgo.kt for callers that hold milliseconds. The extensions
 * there take seconds.
 */
object TimeAgo {
    /** Seconds to milliseconds, e.g. a config value given in seconds. */
    @JvmStatic
    fun toMillis(seconds: Long): Long = seconds.toMillis

    @JvmStatic
    fun toMillis(seconds: Int): Long = seconds.toLong().toMillis

    /** "just now", "5 minutes ago", ... for a time in milliseconds since the epoch. */
    @JvmStatic
    fun getTimeAgo(timeMillis: Long, context: Context, abbreviated: Boolean): String =
        timeMillis.seconds.getTimeAgo(context, abbreviated)
}

/**
 * The date line of a comment or flip: [dateCreated] is in seconds since the epoch. See
 * [getTimeAgo].
 */
fun getCommentaryDate(dateCreated: Long, context: Context, abbreviated: Boolean): String =
    dateCreated.getTimeAgo(context, abbreviated)
