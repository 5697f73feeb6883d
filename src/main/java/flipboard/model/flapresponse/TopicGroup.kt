package flipboard.model.flapresponse

import flipboard.model.TopicInfo

/**
 * A titled group of topics offered for a board.
 */
class TopicGroup {
    var title: String? = null
    var subsections: List<TopicInfo> = emptyList()
}
