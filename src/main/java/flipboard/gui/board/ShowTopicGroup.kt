/*
 * Shows each topic group it receives in the presenter's cloud. On editable boards it also adds the
 * group's preselected subsections to the presenter's selection.
 */
package flipboard.gui.board

import flipboard.model.flapresponse.TopicGroup
import kotlin.jvm.internal.Ref
import res.StringRes

class ShowTopicGroup(presenter: BoardCustomizePresenter, isSingleGroup: Ref.BooleanRef) :
        (TopicGroup) -> Unit {
    private val presenter: BoardCustomizePresenter
    private val isSingleGroup: Ref.BooleanRef

    private fun showTopicGroup(group: TopicGroup) {
        val searchTitle = presenter.contentView.context.getString(StringRes.topicAboutTitle, presenter.topicTitle)
        // With a single group the heading is always the topic-about title. With several groups
        // each uses its own title, falling back to the topic-about title when that is null.
        val subTitle = if (isSingleGroup.element) searchTitle else group.title ?: searchTitle
        presenter.cloud.applyTopicGroup(SearchResults(subTitle, null,
                topics = group.subsections.filterNot { it.remoteid == presenter.boardRemoteId }))
        if (presenter.board.isEditable) {
            // Preselected subsections are marked selected in place and joined to selectedTopics.
            // The adapter is then told to redraw so the new marks appear.
            val selected = group.subsections
                    .filter { it.preselect }
                    .onEach { it.isSelected = true }
            presenter.selectedTopics = presenter.selectedTopics
                    .plus(selected)
            presenter.cloud.notifyAdapterChanged()
        }
    }

    override fun invoke(group: TopicGroup) {
        showTopicGroup(group)
    }

    init {
        this.presenter = presenter
        this.isSingleGroup = isSingleGroup
    }
}
