package flipboard.gui.section

import android.content.Context
import android.content.Intent
import flipboard.activities.SectionActivity
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section

/**
 * A link to one section of the user's, by its remote id, that opens the section screen.
 */
class SectionLinkHandler private constructor(val section: Section) {

    /**
     * Opens the section. [navFrom] names the screen the user came from; [extras] adds to the intent.
     */
    fun open(context: Context, navFrom: String, extras: Intent.() -> Unit = {}) {
        val intent = Intent(context, SectionActivity::class.java)
            .putExtra(SectionActivity.EXTRA_SECTION_ID, section.sectionId)
            .putExtra(EXTRA_NAV_FROM, navFrom)
        intent.extras()
        context.startActivity(intent)
    }

    companion object {
        const val EXTRA_NAV_FROM = "extra_nav_from"

        /** A link to the section with this remote id, added to the user's sections if unknown. */
        fun create(remoteId: String): SectionLinkHandler =
            SectionLinkHandler(requireNotNull(findOrCreate(remoteId, null, null)))

        /**
         * A link to a section made here from saved content (a synthetic section): it holds
         * [items], with [sidebar] beside them, and is never fetched from the server.
         */
        fun create(
            remoteId: String,
            feedType: String?,
            title: String,
            sidebar: List<FeedItem>?,
            items: List<FeedItem>,
        ): SectionLinkHandler {
            val section = requireNotNull(findOrCreate(remoteId, feedType, title))
            section.items = items
            sidebar?.forEach { section.addSidebarItem(it) }
            section.endUpdate()
            return SectionLinkHandler(section)
        }

        private fun findOrCreate(remoteId: String, feedType: String?, title: String?): Section? =
            FlipboardManager.instance.user.findOrCreateSection(remoteId, feedType, title, null, null, true)
    }
}
