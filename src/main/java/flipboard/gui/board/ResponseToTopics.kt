/*
 * Maps a section search response to plain topic entries and omits the entry whose remote id
 * matches the board's.
 */
package flipboard.gui.board

import flipboard.model.SearchResultItem
import flipboard.model.TopicInfo
import flipboard.model.flapresponse.SectionSearchResponse

class ResponseToTopics(presenter: BoardCustomizePresenter) :
        (SectionSearchResponse) -> List<TopicInfo> {
    private val presenter: BoardCustomizePresenter

    override fun invoke(response: SectionSearchResponse): List<TopicInfo> = response.searchResultItems
            .filter { it.remoteid != presenter.boardRemoteId }
            .map { topic: SearchResultItem? ->
                TopicInfo().apply {
                    // Every entry is labelled a topic whatever the item's own feed type, and only
                    // the id and title are copied over.
                    feedType = "topic"
                    // Each item must be non-null with a String remoteid; otherwise the mapping
                    // throws.
                    remoteid = topic!!.remoteid as String
                    title = topic.title
                }
            }

    init {
        this.presenter = presenter
    }
}
