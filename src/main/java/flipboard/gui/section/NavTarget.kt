/*
 * Three navigation destinations (a feed item, a section or a URL) that share an optional anchor
 * view, label and secondary view plus a style attribute.
 */
package flipboard.gui.section

import android.view.View
import flipboard.model.FeedItem
import flipboard.service.Section
import res.R

sealed class NavTarget(
    val anchorView: View?,
    val label: String?,
    val secondaryView: View?,
    val style: Int
) {
    /**
     * style defaults to the theme attribute R.attr.nav_target_style, the same default the other
     * two subclasses use.
     */
    class ItemNavTarget(val item: FeedItem, anchorView: View? = null, label: String? = null,
                        secondaryView: View? = null, style: Int = R.attr.nav_target_style)
        : NavTarget(anchorView, label, secondaryView, style) {

        /**
         * Positional shortcut that leaves secondaryView null and keeps the default style.
         */
        constructor(feedItem: FeedItem, view: View?, text: String?) :
            this(item = feedItem, anchorView = view, label = text)
    }

    class SectionNavTarget(val section: Section, anchorView: View? = null, label: String? = null,
                           secondaryView: View? = null, style: Int = R.attr.nav_target_style)
        : NavTarget(anchorView, label, secondaryView, style)

    class UrlNavTarget(val url: String, anchorView: View? = null, label: String? = null,
                       secondaryView: View? = null, style: Int = R.attr.nav_target_style)
        : NavTarget(anchorView, label, secondaryView, style)
}
