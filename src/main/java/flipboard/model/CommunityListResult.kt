package flipboard.model

import flipboard.model.flapresponse.FlipboardBaseResponse

/**
 * Response of the matching API call; only its outcome fields are read.
 */
class CommunityListResult : FlipboardBaseResponse()
