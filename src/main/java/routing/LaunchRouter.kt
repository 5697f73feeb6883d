package routing

import android.content.Intent
import flipboard.gui.section.SectionLinkHandler
import flipboard.service.FlipboardManager

/**
 * Routes a launch of the app straight on to a section.
 */
object LaunchRouter {
    /**
     * Opens the section [sectionId] for the launch [intent]: the launch's "flipboard_nav_from"
     * extra is reported as where the section was opened from, with the [referringSectionId] and
     * [layout] when given.
     */
    fun route(intent: Intent, sectionId: String, referringSectionId: String?, layout: String?) {
        val navFrom = intent.getStringExtra("flipboard_nav_from") ?: "unknown"
        SectionLinkHandler.fromId(sectionId).navigate(FlipboardManager.instance.appContext, navFrom, referringSectionId, layout)
    }
}
