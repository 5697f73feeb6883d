package flipboard.model

/** How a user communication reaches the user. */
enum class UserCommsType {
    DIALOG,
    TOOLTIP,
    EDU,
    DIRECT_RESPONSE
}
