package flipboard.gui.board

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import res.R

/**
 * Inflates one topic row off screen so its tag views can be measured, and works out how much of
 * the screen width a row leaves for tags once the row padding and each tag's side margins are
 * taken off.
 */
class TopicTagMeasurer(context: Context, maxTags: Int) {
    private val row: ViewGroup = LayoutInflater.from(context).inflate(R.layout.topic_picker_topic_row, null) as ViewGroup

    val topicTagViews: List<View> = listOf(R.id.topic_tag_1, R.id.topic_tag_2, R.id.topic_tag_3, R.id.topic_tag_4)
        .take(maxTags.coerceIn(1, 4))
        .map { row.findViewById(it) }

    val totalAvailableWidthForTopicTagViews: Int

    init {
        val sideMargins = topicTagViews.sumOf { view ->
            val params = view.layoutParams as? ViewGroup.MarginLayoutParams
            (params?.marginStart ?: 0) + (params?.marginEnd ?: 0)
        }
        totalAvailableWidthForTopicTagViews =
            context.resources.displayMetrics.widthPixels - row.paddingStart - row.paddingEnd - sideMargins
    }
}
