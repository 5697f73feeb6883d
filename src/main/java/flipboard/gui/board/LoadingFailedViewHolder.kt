/*
 * Drives a loading-failed panel inside the given view. Clicks on its action button go to the
 * supplied callback, hide collapses it with GONE, and show fills in title and subtitle before
 * making it visible. show decides between the logged-in and fallback strings on each call, so it
 * follows login changes between calls.
 */
package flipboard.gui.board

import android.view.View
import android.widget.TextView
import flipboard.gui.lazyString
import flipboard.service.FlipboardManager
import res.R

internal class LoadingFailedViewHolder(
    private val itemView: View,
    onActionClick: (View) -> Unit
) {
    private val fallbackTitle by itemView.lazyString(R.string.toc_carousel_loading_failed_fallback_title)
    private val fallbackSubtitle by itemView.lazyString(R.string.toc_carousel_loading_failed_fallback_subtitle)
    private val title by itemView.lazyString(R.string.toc_carousel_loading_failed_title)
    private val subtitle by itemView.lazyString(R.string.toc_carousel_loading_failed_subtitle)

    private val titleView: TextView = itemView.requireViewById(R.id.loading_failed_title)
    private val subtitleView: TextView = itemView.requireViewById(R.id.loading_failed_subtitle)
    private val actionButton: View = itemView.requireViewById<View>(R.id.loading_failed_action_button).apply {
        setOnClickListener { onActionClick(it) }
    }

    fun hide() {
        itemView.visibility = View.GONE
    }

    fun show() {
        if (FlipboardManager.instance.user.isLoggedIn) {
            titleView.text = title
            subtitleView.text = subtitle
        } else {
            titleView.text = fallbackTitle
            subtitleView.text = fallbackSubtitle
        }
        itemView.visibility = View.VISIBLE
    }
}
