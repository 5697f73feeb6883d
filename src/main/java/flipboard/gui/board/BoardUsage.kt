package flipboard.gui.board

import flipboard.activities.FlipboardActivity
import flipboard.app.R
import flipboard.model.TopicInfo
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/*
 * Usage events and messages shared by the board actions.
 */

/** Logs that the board's edit sheet was shown, with the number of sources the board holds. */
fun trackEditSheetShown(section: Section, navFrom: String, subsections: List<TopicInfo>) {
    UsageEvent.create(UsageEvent.EventAction.display, UsageEvent.EventCategory.section)
        .set(UsageEvent.CommonEventData.type, "edit_board")
        .set(UsageEvent.CommonEventData.section_id, section.remoteId)
        .set(UsageEvent.CommonEventData.nav_from, navFrom)
        .set(UsageEvent.CommonEventData.number_items, subsections.size)
        .submit()
}

/** Logs an action taken on a board; [success] is 1 when it went through and 0 when it failed. */
fun trackBoardAction(section: Section, type: UsageEvent.EventDataType, method: UsageEvent.MethodEventData, navFrom: String, success: Int) {
    UsageEvent.create(UsageEvent.EventAction.tap_action, UsageEvent.EventCategory.section)
        .set(UsageEvent.CommonEventData.type, type)
        .set(UsageEvent.CommonEventData.method, method)
        .set(UsageEvent.CommonEventData.section_id, section.remoteId)
        .set(UsageEvent.CommonEventData.nav_from, navFrom)
        .set(UsageEvent.CommonEventData.success, success)
        .submit()
}

fun showBoardDeleteError(activity: FlipboardActivity) {
    activity.toaster.showError(activity.getString(R.string.delete_board_error))
}
