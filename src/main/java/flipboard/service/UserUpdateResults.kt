package flipboard.service

/**
 * What a feed's user metadata said about the user: a new state revision (0 when none came) and
 * whether the server assigned a new user id.
 */
internal class UserUpdateResults(
    var stateRevision: Int = 0,
    var foundNewUserId: Boolean = false,
)
