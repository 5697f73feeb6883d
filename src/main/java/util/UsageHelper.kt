package util

import flipboard.toolbox.usage.UsageEvent

/** Usage events shared by several screens. */
object UsageHelper {
    /** An event of the board-creation flow; the caller adds the board and the outcome. */
    fun createBoardEvent(action: UsageEvent.EventAction): UsageEvent =
        UsageEvent.create(action, UsageEvent.EventCategory.section)
            .set(UsageEvent.CommonEventData.type, "create_board")
}
