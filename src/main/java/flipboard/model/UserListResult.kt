package flipboard.model

import flipboard.model.flapresponse.FlipboardBaseResponse

/**
 * Response of the matching API call: its outcome fields and the users it lists, each as a link to
 * the user's profile.
 */
class UserListResult : FlipboardBaseResponse() {
    var items: List<FeedSectionLink>? = null
}
