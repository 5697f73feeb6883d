package flipboard.model

import flipboard.model.flapresponse.FlipboardBaseResponse

/**
 * Response of the matching API call: its outcome fields and, for the member list, the communities.
 */
class CommunityListResult : FlipboardBaseResponse() {
    var communities: List<Magazine>? = null
}
