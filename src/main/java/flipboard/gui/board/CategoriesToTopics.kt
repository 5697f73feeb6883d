/*
 * Flattens categorized search results into one list of TopicInfo. Each category is capped by a
 * display count from config, and the board's own entry is dropped.
 */
package flipboard.gui.board

import flipboard.model.Image
import flipboard.model.SearchResultCategory
import flipboard.model.SearchResultItem
import flipboard.model.TopicInfo
import flipboard.service.ConfigRepository

internal class CategoriesToTopics(presenter: BoardCustomizePresenter) :
        (List<SearchResultCategory>) -> List<TopicInfo> {
    private val presenter: BoardCustomizePresenter

    override fun invoke(response: List<SearchResultCategory>): List<TopicInfo> {
        val results: MutableList<TopicInfo> = ArrayList()
        for (category in response) {
            // Topic categories use the topic count, and every other category uses the magazine
            // count.
            val count = if (category.category == SearchResultItem.FEED_TYPE_TOPIC) {
                ConfigRepository.getConfig().forYouSearchTopicDisplayCount
            } else {
                ConfigRepository.getConfig().forYouSearchMagazineDisplayCount
            }
            // The board's own remote id is filtered out before take, so excluding it does not use
            // up the cap. With count 3 and the board among the first three items, the fourth item
            // still gets in. Categories keep their response order in the output.
            results.addAll(category.searchResultItems.filter { it.remoteid != presenter.boardRemoteId }.take(count).map {
                TopicInfo().apply {
                    feedType = it.feedType
                    // remoteid must hold a String here; otherwise the cast throws and the whole
                    // conversion fails.
                    remoteid = it.remoteid as String
                    title = it.title
                    author = it.magazineAuthor
                    tileImage = Image(imageURL = it.imageURL)
                }
            })
        }
        return results
    }

    init {
        this.presenter = presenter
    }
}
