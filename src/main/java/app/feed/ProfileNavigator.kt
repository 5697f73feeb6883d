package app.feed

import android.content.Context
import flipboard.gui.section.SectionLinkHandler
import flipboard.service.Section

/** Opens the screens a profile links to: a magazine's cover, a user's magazines and favorites. */
object ProfileNavigator {

    /** Opens the magazine [sectionId] from its cover. */
    fun openMagazineCover(context: Context, sectionId: String, navFrom: String) {
        SectionLinkHandler.fromId(sectionId).navigate(context, navFrom)
    }

    /**
     * Opens the list of magazines of the profile's user, e.g. userId 42 gives
     * "flipboard/list%2Fmagazines%2F42". A profile with no user opens nothing.
     */
    fun openMagazines(context: Context, section: Section, navFrom: String) {
        val userId = section.userId ?: return
        SectionLinkHandler.fromId("flipboard/list%2Fmagazines%2F$userId").navigate(context, navFrom, section.sectionId)
    }

    /** Opens the user's favorites list, in the same form; no user opens nothing. */
    fun openFavorites(context: Context, userId: String?, navFrom: String) {
        if (userId == null) return
        SectionLinkHandler.fromId("flipboard/list%2Ffavorites%2F$userId").navigate(context, navFrom)
    }
}
