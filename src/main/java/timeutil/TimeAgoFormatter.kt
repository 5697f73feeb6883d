package timeutil

import android.content.Context

/**
 * The date line of a comment or flip: [dateCreated] is in seconds since the epoch. See
 * [getTimeAgo].
 */
fun getCommentaryDate(dateCreated: Long, context: Context, abbreviated: Boolean): String =
    dateCreated.getTimeAgo(context, abbreviated)
