package app.feed

/**
 * The log category for video playback.
 */
object VideoLogs {
    val log: Logger = Logger.create("video")
}
