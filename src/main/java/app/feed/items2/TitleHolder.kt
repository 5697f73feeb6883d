package app.feed.items2

import android.view.View
import android.widget.TextView
import app.R
import app.ext.setTextOrHide
import app.feed.SectionActions

/**
 * The author row of a status card: who posted it; a tap opens the author's profile. In a
 * carousel the card's group title bar shows above the row; [hideCarouselTitleBar] leaves it out.
 * [hideShowMoreContext] drops the "more from" context line under the author.
 */
internal class TitleHolder(
    view: View,
    private val actionHandler: SectionActions,
    private val hideCarouselTitleBar: Boolean,
    private val hideShowMoreContext: Boolean,
) {
    private val titleBar: View? = view.findViewById(R.id.package_item_status_title_bar)
    private val authorView: TextView? = view.findViewById(R.id.package_item_status_author)
    private val contextView: TextView? = view.findViewById(R.id.package_item_status_context)

    fun bind(statusItem: StatusItem) {
        val status = statusItem.statusItem
        titleBar?.visibility = if (hideCarouselTitleBar) View.GONE else View.VISIBLE
        authorView?.setTextOrHide(status.authorDisplayName)
        val authorLink = status.authorSectionLink
        authorView?.setOnClickListener(authorLink?.let { link -> View.OnClickListener { actionHandler.openSubsection(link) } })
        contextView?.setTextOrHide(if (hideShowMoreContext) null else status.attribution)
    }
}
