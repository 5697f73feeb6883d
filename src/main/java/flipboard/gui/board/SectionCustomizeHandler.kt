package flipboard.gui.board

import flipboard.activities.FlipboardActivity
import flipboard.service.FeedUpdater
import flipboard.service.Section

/** What follows the customize sheet of a feed: a changed feed is fetched again so it shows the new sources. */
object SectionCustomizeHandler {
    fun onCustomizeResult(activity: FlipboardActivity, section: Section, navFrom: String, changed: Boolean) {
        if (changed && !activity.isFinishing) {
            FeedUpdater.updateSection(section, false, false)
        }
    }
}
