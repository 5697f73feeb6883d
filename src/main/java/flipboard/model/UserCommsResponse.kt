package flipboard.model

import flipboard.model.flapresponse.FlipboardBaseResponse

/**
 * The user communications (tips, dialogs, education screens) the server has for the user.
 */
class UserCommsResponse : FlipboardBaseResponse() {
    var results: List<UserCommsItem> = emptyList()
}
