package flipboard.model.flapresponse

import flipboard.model.TopicInfo

/**
 * Boards suggested to the user: ones picked for the user and ones picked by editors.
 */
class RecommendedBoards : FlipboardBaseResponse() {
    private var recommendedResults: List<TopicInfo>? = null
    private var editorialResults: List<TopicInfo>? = null

    fun getRecommendedResults(): List<TopicInfo>? = recommendedResults

    fun getEditorialResults(): List<TopicInfo>? = editorialResults
}
