package flipboard.model

/**
 * One account the user has connected: the service and the user's id and name there.
 */
class UserService {
    var service: String? = null
    var userid: String? = null
    var screenname: String? = null
    var name: String? = null
    var profileImage: Image? = null
}
