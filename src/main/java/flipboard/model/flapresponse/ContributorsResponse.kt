package flipboard.model.flapresponse

/**
 * Response of the matching API call; only its outcome fields are read.
 */
class ContributorsResponse : FlipboardBaseResponse()
