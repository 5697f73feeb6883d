package flipboard.createMagazine

import flipboard.model.Magazine
import flipboard.model.flapresponse.FlipboardBaseResponse

/**
 * The magazine the server created.
 */
class CreateMagazineResponse : FlipboardBaseResponse() {
    var magazine: Magazine? = null
}
