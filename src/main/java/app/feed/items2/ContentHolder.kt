package app.feed.items2

import android.view.View
import app.R
import app.feed.SectionActions
import flipboard.model.FeedItem
import flipboard.service.Section

/**
 * The body of a status card. A card that spans the whole row keeps its own edge padding only
 * when [withPadding]; a card inside a row always keeps it. A tap on the body reaches the status
 * holder's own click, which opens the status.
 */
internal class ContentHolder(
    private val section: Section,
    private val view: View,
    private val actionHandler: SectionActions,
    private val withPadding: Boolean,
) {
    private val padding = view.resources.getDimensionPixelSize(R.dimen.padding_widest) / 4

    fun bind(item: FeedItem, fullWidth: Boolean) {
        val horizontal = if (fullWidth && !withPadding) 0 else padding
        view.setPaddingRelative(horizontal, view.paddingTop, horizontal, view.paddingBottom)
        view.contentDescription = item.title ?: item.text ?: section.title
    }
}
