package flipboard.model

/**
 * One account the user has connected: the service, the user's id and name there, and the e-mail
 * address with whether it was confirmed.
 */
class UserService {
    var service: String? = null
    var userid: String? = null
    var screenname: String? = null
    var name: String? = null
    var profileImage: Image? = null
    var email: String? = null
    var confirmedEmail: Boolean = false
}
