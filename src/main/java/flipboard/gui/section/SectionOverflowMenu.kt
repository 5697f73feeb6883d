package flipboard.gui.section

import app.R
import com.flipboard.data.models.ValidSectionLink
import flipboard.activities.FlipboardActivity
import flipboard.gui.board.BoardCustomizePresenter
import flipboard.gui.board.SectionMagazineActions
import flipboard.gui.board.showSectionMenu
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import ui.ActionSheet

/**
 * The overflow sheet of a section's header: the subsections to jump to (when a click handler is
 * given), then what the user can do with the section itself: a magazine's options, a board's edit
 * menu, or personalizing a topic. [parentSection] is the section the header shows, when the
 * section is one of its subsections.
 */
class SectionOverflowMenu(
    private val activity: FlipboardActivity,
    private val section: Section,
    private val parentSection: Section?,
    private val links: List<ValidSectionLink>?,
    private val linkClickHandler: ((link: ValidSectionLink) -> Unit)?
) {

    fun show() {
        val sheet = ActionSheet.from(activity)
        if (links != null && linkClickHandler != null) {
            links.filterNot { Section.remoteIdsMatch(it.remoteId, section.remoteId) }.forEach { link ->
                sheet.addItem(link.title ?: link.remoteId) { linkClickHandler.invoke(link) }
            }
        }
        val magazine = if (section.isMagazine) FlipboardManager.instance.user.findMagazine(section.meta.magazineTarget) else null
        val personalized = parentSection ?: section
        when {
            magazine != null -> sheet.addItem(activity.getString(R.string.section_overflow_magazine_options)) {
                SectionMagazineActions.showMagazineOptions(activity, section, magazine, UsageEvent.MethodEventData.overflow_menu, NAV_FROM)
            }
            section.isBoard -> sheet.addItem(activity.getString(R.string.section_overflow_edit_board)) {
                showSectionMenu(activity, section, UsageEvent.MethodEventData.overflow_menu, NAV_FROM)
            }
            personalized.isPersonalizable -> sheet.addItem(activity.getString(R.string.section_header_personalize)) {
                BoardCustomizePresenter.show(activity, personalized, UsageEvent.MethodEventData.overflow_menu, NAV_FROM)
            }
        }
        sheet.show()
    }

    companion object {
        /** Where the actions picked here say they came from. */
        const val NAV_FROM = "section_overflow"
    }
}
