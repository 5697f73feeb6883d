/*
 * Copies follower counts from a commentary result onto magazine entries built from the given
 * sections. It then redraws the presenter's cloud with the topic and magazine lists under the
 * customize title and subtitle. Topic entries are built from their sections and get no follower
 * data.
 */
package flipboard.gui.board

import flipboard.model.CommentaryResult
import flipboard.model.FeedItem
import flipboard.model.FeedSection
import flipboard.model.TopicInfo
import res.StringRes

class CommentaryUpdater(private val topicSections: List<FeedSection>,
                        private val magazineSections: List<FeedSection>,
                        private val presenter: BoardCustomizePresenter) :
        (CommentaryResult<FeedItem>) -> Unit {
    private fun applyCommentary(result: CommentaryResult<FeedItem>) {
        val topics: List<TopicInfo> = topicSections.map { TopicInfo(it) }
        val magazines: List<TopicInfo> = magazineSections
                .map { TopicInfo(it) }
        // items must be non-null; a null list throws before anything is shown.
        for (item in result.items!!) {
            val followerStats = item.profileMetrics
            // Items match magazines by socialId, and magazines with no matching item are left
            // untouched. A match with no "follower" metric gets an empty string.
            magazines.firstOrNull { it: TopicInfo -> it.socialId == item.id }
                    ?.let { magazine: TopicInfo -> magazine.followersFormatted = followerStats?.firstOrNull { it.type == "follower" }?.value ?: "" }
        }
        // Posting to the content view runs the cloud update on that view's thread after this
        // method returns, not on the caller's thread.
        presenter.contentView.post { showFollowers(presenter, topics, magazines) }
    }

    private fun showFollowers(presenter: BoardCustomizePresenter, topics: List<TopicInfo>, magazines: List<TopicInfo>) {
        presenter.cloud.applyTopicGroup(SearchResults(presenter.context.getString(StringRes.customizeTitle),
                presenter.context.getString(StringRes.customizeSubtitle),
                topics = topics,
                magazines = magazines))
    }

    override fun invoke(result: CommentaryResult<FeedItem>) {
        applyCommentary(result)
    }
}
