package flipboard.gui.section

import flipboard.model.FeedItem
import flipboard.service.Section

/** A view that names where a feed item comes from. */
interface AttributionView {
    fun bind(section: Section?, feedItem: FeedItem)

    /** Light text for dark backgrounds (items over images). */
    fun setInverted(inverted: Boolean)
}
