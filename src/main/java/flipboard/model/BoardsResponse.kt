package flipboard.model

import flipboard.model.flapresponse.FlipboardBaseResponse

/**
 * The boards a board call created, changed or listed.
 */
class BoardsResponse : FlipboardBaseResponse() {
    var results: List<TocSection> = emptyList()
}
