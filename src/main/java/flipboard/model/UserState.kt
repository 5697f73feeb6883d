package flipboard.model

import flipboard.model.flapresponse.FlipboardBaseResponse

/**
 * The user's state on the server (getState, putState): its [revision], and the [data] that
 * putState saved.
 */
class UserState : FlipboardBaseResponse() {
    var revision: Int = 0
    var data: Data? = null

    /** What putState sends as its form field "data" (JSON): the sections the user follows, in order. */
    class Data(val tocSections: List<TocSection> = emptyList())
}
