package app.feed

/**
 * Formats a media duration in seconds as "m:ss", or "h:mm:ss" from one hour up. A null duration
 * gives null.
 */
object DurationFormatter {
    @JvmStatic
    fun format(seconds: Int?): CharSequence? {
        if (seconds == null) {
            return null
        }
        val hours = seconds / 3600
        val minutes = seconds % 3600 / 60
        val secs = seconds % 60
        return if (hours > 0) {
            String.format("%d:%02d:%02d", hours, minutes, secs)
        } else {
            String.format("%d:%02d", minutes, secs)
        }
    }
}
