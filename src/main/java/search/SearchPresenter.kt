package search

import android.view.LayoutInflater
import android.view.View
import android.widget.ViewFlipper
import flipboard.R
import flipboard.activities.FlipboardActivity
import flipboard.gui.PagePresenter
import flipboard.gui.search.SearchPhoneActivity

/**
 * The search tab of the home screen: a search field that opens the search screen. A launch that
 * routes to this tab with a term opens the search screen on that term.
 *
 * @param viewFlipper the home screen's tab flipper, the parent the page is laid out for
 * @param initialRouteInfo the term the first show of the tab was launched with, if any
 */
class SearchPresenter(
    private val activity: FlipboardActivity,
    viewFlipper: ViewFlipper,
    private var initialRouteInfo: String?
) : PagePresenter {

    override val view: View = LayoutInflater.from(activity).inflate(R.layout.search_tab_page, viewFlipper, false)

    init {
        view.findViewById<View>(R.id.search_tab_field).setOnClickListener { openSearch(null) }
    }

    override fun onShown(routeInfo: String?, navFrom: String?) {
        // The launch's term is used by the first show only.
        val term = routeInfo ?: initialRouteInfo
        initialRouteInfo = null
        if (term != null) {
            openSearch(term)
        }
    }

    override fun onHidden() {
    }

    /** Tapping the tab again opens the search screen, on the routed term when one came with it. */
    fun onReselected(routeInfo: String?) {
        openSearch(routeInfo)
    }

    private fun openSearch(term: String?) {
        SearchPhoneActivity.launch(activity, term)
    }
}
