/*
 * Takes a topic search result list and shows it in the presenter's cloud under the search results
 * title. The display work is posted to the content view.
 */
package flipboard.gui.board

import flipboard.model.TopicInfo
import res.StringRes

internal class PostSearchResults(presenter: BoardCustomizePresenter) :
        (List<TopicInfo>) -> Unit {
    private val presenter: BoardCustomizePresenter

    private fun showSearchResults(presenter: BoardCustomizePresenter, topics: List<TopicInfo>) {
        presenter.cloud.showSearchResults(topics,
                presenter.context.getString(StringRes.searchResultsTitle),
                if (presenter.board.isOwned) presenter.context.getString(StringRes.searchResultsSubtitle) else null)
    }

    fun onSearchResults(topics: List<TopicInfo>) {
        val presenter = presenter
        val topics2 = topics
        // The references are captured before posting, so the runnable uses them later on the
        // view's thread rather than during this call.
        presenter.contentView.post { showSearchResults(presenter, topics2) }
    }

    override fun invoke(topics: List<TopicInfo>) {
        onSearchResults(topics)
    }

    init {
        this.presenter = presenter
    }
}
