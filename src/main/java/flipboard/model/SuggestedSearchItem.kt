package flipboard.model

/**
 * A row of the search suggestions list: a header ([isHeaderTitle]) or a suggested query, from
 * the trending list or the user's recent searches.
 */
data class SuggestedSearchItem(
    val itemText: String,
    val isHeaderTitle: Boolean,
    val type: Int
) {
    companion object {
        const val TYPE_TRENDING = 0
        const val TYPE_RECENT = 1
    }
}
