package flipboard.gui.board

import flipboard.activities.FlipboardActivity
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/** Usage events of the personalize sheet. */
object PersonalizeUsage {

    /** Logs that the personalize sheet of [section] was closed; [changed] tells whether the user changed what it follows. */
    fun logClose(activity: FlipboardActivity, section: Section, navFrom: String, changed: Boolean) {
        UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.section)
            .set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.personalize)
            .set(UsageEvent.CommonEventData.section_id, section.remoteId)
            .set(UsageEvent.CommonEventData.nav_from, navFrom)
            .set(UsageEvent.CommonEventData.success, if (changed) 1 else 0)
            .submit()
    }
}
