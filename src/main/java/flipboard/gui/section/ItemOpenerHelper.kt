package flipboard.gui.section

import com.flipboard.data.models.ValidSectionLink
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import flipboard.activities.FlipboardActivity
import flipboard.service.Section

/**
 * What a tap on a feed's title opens. A subsection's title lists the sections beside it
 * ([sectionLinks]) and opens the one picked, through [onLinkClick] when the screen handles links
 * itself; without links it goes back up to [parentSection]. A top-level feed's title opens the
 * profile of the feed's author, when the feed names one.
 */
class ItemOpenerHelper(
    private val activity: FlipboardActivity,
    private val section: Section,
    private val parentSection: Section? = null,
    private val sectionLinks: List<ValidSectionLink>? = null,
    private val onLinkClick: ((ValidSectionLink) -> Unit)? = null,
) {

    fun open() {
        if (activity.isFinishing) return
        val links = sectionLinks.orEmpty().filter { !section.hasRemoteId(it.remoteId) }
        when {
            links.isNotEmpty() -> MaterialAlertDialogBuilder(activity)
                .setTitle(parentSection?.title ?: section.title)
                .setItems(links.map { it.title.orEmpty() }.toTypedArray()) { dialog, which ->
                    dialog.dismiss()
                    openLink(links[which])
                }
                .show()
            parentSection != null -> SectionLinkHandler.forSection(parentSection).navigate(activity, NAV_FROM, section.remoteId)
            else -> section.meta.profileSectionLink?.remoteid
                ?.takeIf { !section.isProfile && !section.hasRemoteId(it) }
                ?.let { SectionLinkHandler.fromId(it).navigate(activity, NAV_FROM, section.remoteId) }
        }
    }

    private fun openLink(link: ValidSectionLink) {
        val handler = onLinkClick
        if (handler != null) {
            handler(link)
        } else {
            SectionLinkHandler.fromLink(link).navigate(activity, NAV_FROM, section.remoteId)
        }
    }

    private companion object {
        const val NAV_FROM = "layout_nav_bar"
    }
}
