package flipboard.model

import flipboard.model.flapresponse.FlipboardBaseResponse

/**
 * The signed-in user's account as the server sends it, after login, account changes and in
 * a feed's user metadata.
 */
class UserInfo : FlipboardBaseResponse() {
    var userid: Long = 0
    var privateProfile: Boolean = false
    var myServices: List<UserService>? = null
    var stateRevisions: StateRevisions? = null
    var experiments: Map<String, Any>? = null

    /** The revision of each kind of saved user state. */
    class StateRevisions {
        var user: Long? = null
    }
}
