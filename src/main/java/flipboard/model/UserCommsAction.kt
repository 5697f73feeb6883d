package flipboard.model

/**
 * The action of a user communication's accept button; [value] is the URL to open or the id of
 * the next communication in the sequence.
 */
data class UserCommsAction(
    val type: UserCommsActionType? = null,
    val value: String? = null
)
