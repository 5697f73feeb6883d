/*
 * Packs topics into rows of tags that fit the available width, using one reused tag view as a
 * measuring ruler, and exposes rows according to a display state. setTopics clears the rows and
 * calls fillRow until the queue is empty. Each call takes topics in order and stops at the first
 * one that would overflow, or once the row holds maxTags. getRows gives one loading row for
 * LOADING, nothing for HIDE_ALL and the packed rows otherwise.
 */
package flipboard.gui.board

import android.content.Context
import android.view.View.MeasureSpec
import flipboard.gui.FeedItemLayout
import flipboard.gui.TopicTagView
import flipboard.model.TopicInfo

class TopicTagSections(context: Context, private val maxTags: Int) {

    private val tagMeasurer = TopicTagMeasurer(context, maxTags)
    private val firstTagView: TopicTagView = tagMeasurer.topicTagViews[0] as TopicTagView
    private val loadingRows: List<TopicRow> = listOf<TopicRow>(TopicRow.LoadingRow())
    private val topicRows: MutableList<TopicRow> = arrayListOf()

    var state: DisplayState = DisplayState.TOPICS_LIST

    fun getRows(): List<TopicRow> = when (state) {
        DisplayState.LOADING -> loadingRows
        DisplayState.HIDE_ALL -> emptyList()
        else -> topicRows
    }

    /**
     * Fills a row maximizing the number of items it can hold
     *
     * @param topics A list of words from left to right
     */
    private fun fillRow(topics: MutableList<TopicInfo>): TopicRow.TopicTagRow {
        val row = TopicRow.TopicTagRow(maxTags)
        val topicsToBeRemoved = mutableListOf<TopicInfo>()

        for (topicInfo in topics) {
            if (row.topics.size >= maxTags) break

            // setup the width of each measurable topic
            firstTagView.setTopicText(topicInfo.title)
            // UNSPECIFIED specs yield the tag's natural width for this title.
            firstTagView.measure(
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            )
            val currentTagWidth = FeedItemLayout.measuredWidthOf(firstTagView)
            // A topic wider than the whole width fits no row, so it leaves the queue unplaced.
            // With maxTags of at least 1, each call therefore removes at least one topic.
            if (currentTagWidth > tagMeasurer.totalAvailableWidthForTopicTagViews) {
                topicsToBeRemoved.add(topicInfo)
                continue
            }
            // For example, with 300 available and widths 120, 150 and 80, the first two fit (270
            // in total), but 350 would overflow, so 80 starts the next row; topics after the
            // overflowing one are not tried.
            val potentialWidth = row.width + currentTagWidth
            // check if we can add the topic to this row
            if (potentialWidth > tagMeasurer.totalAvailableWidthForTopicTagViews) break

            topicsToBeRemoved.add(topicInfo)
            row.topics.add(topicInfo)
            row.width = potentialWidth
        }
        topics.removeAll(topicsToBeRemoved)
        return row
    }

    fun setTopics(topics: List<TopicInfo>) {
        topicRows.clear()
        val topicQueue = topics.toMutableList()
        while (!topicQueue.isEmpty()) {
            val topicTagRow = fillRow(topicQueue)
            topicRows.add(topicTagRow)
        }

    }

    sealed class TopicRow(val type: Int) {
        class TopicTagRow(maxTags: Int) : TopicRow(TYPE_TAG) {
            val topics: MutableList<TopicInfo> = ArrayList(maxTags)
            var width = 0
        }

        class LoadingRow : TopicRow(TYPE_LOADING)

        companion object {
            const val TYPE_TAG = 0
            const val TYPE_LOADING = 1
        }
    }

    enum class DisplayState {
        TOPICS_LIST, LOADING, HIDE_ALL
    }
}
