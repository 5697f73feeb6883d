package flipboard.model

/**
 * Display options a section sends for its feed.
 */
class NglFeedConfig {
    var hideHeaderBrackets: Boolean = false
}
