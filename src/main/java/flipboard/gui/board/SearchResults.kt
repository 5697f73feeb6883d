package flipboard.gui.board

import flipboard.model.TopicInfo

/**
 * A titled group of topics and magazines
 */
class SearchResults(
    val title: String?,
    val subtitle: String? = null,
    var isDismissed: Boolean = false,
    var enabled: Boolean = false,
    var topics: List<TopicInfo> = emptyList(),
    var magazines: List<TopicInfo> = emptyList()
)
