package flipboard.service

/**
 * What a feed's user metadata said about the user: a new state revision (-1 when none came) and
 * whether the server assigned a new user id.
 */
internal class UserUpdateResults(
    var stateRevision: Int = -1,
    var foundNewUserId: Boolean = false,
)
