package viewhistory

import android.text.format.DateUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.feed.SectionActions
import flipboard.service.Section

/**
 * A reading-history row: the item's title, where it came from and how long ago it was read.
 * Tapping the row opens the item again through the section's actions.
 */
internal class ViewHistoryViewHolder(
    view: View,
    private val actionHandler: SectionActions,
    private val section: Section,
) : RecyclerView.ViewHolder(view) {

    private val titleView: TextView = view.findViewById(R.id.item_tiny_title)
    private val subtitleView: TextView = view.findViewById(R.id.item_tiny_subtitle)
    private var entity: ViewHistoryEntity? = null

    init {
        view.setOnClickListener { v ->
            entity?.let { actionHandler.onItemClick(it.validItem, v, section.sectionId) }
        }
    }

    fun bind(entity: ViewHistoryEntity) {
        this.entity = entity
        titleView.text = entity.title
        val viewedAgo = DateUtils.getRelativeTimeSpanString(
            entity.timeViewedSeconds * 1000, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS
        )
        val source = entity.publisherName ?: entity.domainName
        subtitleView.text = if (source.isNullOrEmpty()) viewedAgo else "$source · $viewedAgo"
    }
}
