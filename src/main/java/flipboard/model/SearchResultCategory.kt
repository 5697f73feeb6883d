package flipboard.model

/**
 * The hits of one search category; [moreResult] is the key for fetching more of them, when there
 * are more.
 */
class SearchResultCategory {
    var category: String? = null
    var categoryTitle: String? = null
    var moreResult: String? = null
    var searchResultItems: List<SearchResultItem> = emptyList()
}
