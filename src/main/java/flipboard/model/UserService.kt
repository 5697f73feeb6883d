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

    /** The user's profile section on this service, as the server sends it with the account. */
    var profileSection: FeedSectionLink? = null

    /** The account's service record: an account is kept here as its service record itself. */
    val userService: UserService
        get() = this

    /** The largest picture of the user's profile image there is. */
    val imageUrl: String?
        get() = profileImage?.getLargestAvailableUrl()
}
