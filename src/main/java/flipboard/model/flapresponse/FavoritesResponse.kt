package flipboard.model.flapresponse

import flipboard.model.FeedSection

/**
 * The user's home favorites at a [version], and the sections the user opted out of.
 */
open class FavoritesResponse : FlipboardBaseResponse() {
    var results: List<FeedSection>? = null
    var optOut: OptOut? = null
    var version: Int = 0

    class OptOut {
        var feedSections: List<FeedSection>? = null
    }
}
