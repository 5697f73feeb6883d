/*
 * Inflates the end-of-feed layout without attaching it to the parent; the marker carries no data,
 * so bind leaves the view unchanged.
 */
package app.feed.items2

import android.view.LayoutInflater
import android.view.ViewGroup
import app.R
import flipboard.service.Section

/**
 * Shows the end-of-feed marker.
 */
class EndOfFeedViewHolder(parent: ViewGroup) :
    BaseViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.section_feed_end, parent, false)) {
    override fun bind(packageItem: ItemLayoutConfig, section: Section) = Unit
}
