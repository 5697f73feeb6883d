package util

import android.content.Context
import flipboard.toolbox.usage.UsageEvent

/** Usage events shared by several screens. */
object UsageHelper {
    /** Records a tap on [target], made in the screen [navFrom]. */
    fun trackTap(context: Context, navFrom: String, target: String) {
        UsageEvent.create(UsageEvent.EventAction.tap_action, UsageEvent.EventCategory.general)
            .set(UsageEvent.CommonEventData.nav_from, navFrom)
            .set(UsageEvent.CommonEventData.target_id, target)
            .submit()
    }

    /** An event of the board-creation flow; the caller adds the board and the outcome. */
    fun createBoardEvent(action: UsageEvent.EventAction): UsageEvent =
        UsageEvent.create(action, UsageEvent.EventCategory.section)
            .set(UsageEvent.CommonEventData.type, "create_board")
}
