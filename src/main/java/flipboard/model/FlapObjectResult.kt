package flipboard.model

import flipboard.model.flapresponse.FlipboardBaseResponse

/**
 * A response whose payload is one value: a string (a new URL, an id), a map or a list.
 */
open class FlapObjectResult<T> : FlipboardBaseResponse() {
    var result: T? = null
}
