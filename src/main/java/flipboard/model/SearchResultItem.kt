package flipboard.model

/**
 * One search hit: a topic, magazine, profile, source or story. [remoteid] is a section id, but
 * the server may send it as a number for some result kinds, so it is kept untyped.
 */
class SearchResultItem {
    var remoteid: Any? = null
    var title: String? = null
    var description: String? = null
    var feedType: String? = null
    var service: String? = null
    var imageURL: String? = null
    var customizationType: String? = null
    var magazineAuthor: String? = null
    var category: String? = null
    var categoryTitle: String? = null
    var categoryWeight: Float = 0f
    var categoryList: String? = null
    var categoryListWeight: Float = 0f

    companion object {
        const val FEED_TYPE_TOPIC = "topic"
        const val FEED_TYPE_MAGAZINE = "magazine"
        const val FEED_TYPE_STORY = "story"
        const val FEED_TYPE_KEYWORD_SEARCH = "search"
    }
}
