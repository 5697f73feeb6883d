package flipboard.gui

import android.view.View

/**
 * One page of the home screen's tab bar: the view it shows in the tab's slot and the calls it
 * gets as the tab is switched to and away from.
 */
interface PagePresenter {
    /** The page's view, added once to the tab flipper. */
    val view: View

    /**
     * The tab was switched to. [routeInfo] is what the launch asked the page to open (null for a
     * plain tap); [navFrom] names where the switch came from.
     */
    fun onShown(routeInfo: String?, navFrom: String?)

    /** The tab was switched away from. */
    fun onHidden()
}
