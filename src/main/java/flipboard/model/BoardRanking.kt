package flipboard.model

/**
 * One way a board can order its content, as offered by the server: [key] is sent back when the
 * user picks it, [title] is shown in the picker.
 */
data class BoardRanking(
    val key: String,
    val title: String? = null
) {
    override fun toString(): String = title ?: key
}
