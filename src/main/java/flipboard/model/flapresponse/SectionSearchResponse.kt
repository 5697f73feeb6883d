package flipboard.model.flapresponse

import flipboard.model.SearchResultItem

/**
 * Typeahead search response: a flat list of hits.
 */
class SectionSearchResponse : FlipboardBaseResponse() {
    var searchResultItems: List<SearchResultItem> = emptyList()
}
