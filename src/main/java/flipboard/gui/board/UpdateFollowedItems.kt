/*
 * Runnable that pushes followed items into the presenter's cloud. In magazines-only mode the
 * topics list is set as the magazines. Otherwise topics are updated together with the others list.
 * Sections reach the presenter only when there are some.
 */
package flipboard.gui.board

import flipboard.model.TopicInfo
import flipboard.service.Section

internal class UpdateFollowedItems(private val magazinesOnly: Boolean,
                                   private val presenter: BoardCustomizePresenter, private val topics: List<TopicInfo>,
                                   private val others: List<TopicInfo>,
                                   private val sections: List<Section>) : Runnable {
    override fun run() {
        if (magazinesOnly) {
            presenter.cloud.setMagazines(topics)
        } else {
            presenter.cloud.updateTopics(others, topics)
        }
        // An empty sections list skips updateSections, so the presenter's current sections stay as
        // they are.
        if (sections.isNotEmpty()) {
            presenter.updateSections(sections)
        }
    }
}
