package flipboard.gui.board

import flipboard.activities.FlipboardActivity
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/** Changes what a section's feed is made of: the personalize sheet of its topics and sources. */
object LayoutEditor {
    fun open(activity: FlipboardActivity, section: Section, navFrom: String) {
        BoardCustomizePresenter.show(activity, section, UsageEvent.MethodEventData.cover, navFrom)
    }
}
