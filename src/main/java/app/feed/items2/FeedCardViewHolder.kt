package app.feed.items2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.R
import app.ext.setTextOrHide
import flipboard.service.Section

/**
 * The plain post card: the item's title and its author or source; a tap opens the item.
 */
class FeedCardViewHolder private constructor(
    view: View,
    private val onItemClick: (FeedItemViewModel, View) -> Unit,
) : BaseViewHolder(view) {
    private val titleView: TextView = view.findViewById<TextView>(R.id.section_feed_card_title)!!
    private val authorView: TextView = view.findViewById<TextView>(R.id.section_feed_card_author)!!
    private var card: FeedItemViewModel? = null

    init {
        view.setOnClickListener { v -> card?.let { onItemClick(it, v) } }
    }

    override fun bind(packageItem: ItemLayoutConfig, section: Section) {
        packageItem as FeedItemViewModel
        card = packageItem
        titleView.setTextOrHide(packageItem.title)
        authorView.setTextOrHide(packageItem.author ?: packageItem.slug)
    }

    companion object Factory {
        fun create(parent: ViewGroup, onItemClick: (FeedItemViewModel, View) -> Unit): FeedCardViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.section_feed_card, parent, false)
            return FeedCardViewHolder(view, onItemClick)
        }
    }
}
