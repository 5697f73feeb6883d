package flipboard.model

/**
 * A search response: the categories of hits for the query.
 */
class SearchResultStream {
    var stream: List<SearchResultCategory> = emptyList()
}
