package flipboard.model.flapresponse

/**
 * Fields every API response carries: whether the call worked and, if not, the error code and a
 * message that may be shown to the user.
 */
open class FlipboardBaseResponse {
    var success: Boolean = false
    var errorcode: Int = 0
    var errormessage: String? = null
    var displaymessage: String? = null
    var time: Long = 0
}
