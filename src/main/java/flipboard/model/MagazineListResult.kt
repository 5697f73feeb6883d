package flipboard.model

import flipboard.model.flapresponse.FlipboardBaseResponse

/**
 * Response of the matching API call: its outcome fields and the magazines listed.
 */
class MagazineListResult : FlipboardBaseResponse() {
    var magazines: List<Magazine> = emptyList()
}
