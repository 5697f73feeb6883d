package flipboard.model.flapresponse

import flipboard.model.Commentary

/**
 * Response of the matching API call: its outcome fields and the people listed (a magazine's
 * contributors, a community's members), one commentary entry each.
 */
class ContributorsResponse : FlipboardBaseResponse() {
    var contributors: List<Commentary>? = null
}
