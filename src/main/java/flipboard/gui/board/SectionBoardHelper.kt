package flipboard.gui.board

import flipboard.activities.FlipboardActivity
import flipboard.service.FeedUpdater
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/** What happens after the user closes the personalize sheet of a section. */
object SectionBoardHelper {

    /**
     * [changed] is true when the sheet saved new topics: the section's feed is fetched again so it
     * shows them, and the edit is logged under [navFrom].
     */
    fun onBoardCustomized(activity: FlipboardActivity, section: Section, navFrom: String, changed: Boolean) {
        if (!changed || activity.isFinishing) return
        UsageEvent.create(UsageEvent.EventAction.edit, UsageEvent.EventCategory.section)
            .set(UsageEvent.CommonEventData.section_id, section.remoteId)
            .set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.personalize)
            .set(UsageEvent.CommonEventData.nav_from, navFrom)
            .submit()
        FeedUpdater.updateSection(section, false, true)
    }
}
