package flipboard.model

/** What accepting a user communication does: open a URL, release the next one, or app code. */
enum class UserCommsActionType {
    URL,
    SEQUENCE,
    CUSTOM
}
