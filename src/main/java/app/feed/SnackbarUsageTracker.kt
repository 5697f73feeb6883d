/*
 * Snackbar callback that, whenever the snackbar is dismissed and for any dismissal event, submits
 * an exit usage event for the like-feedback snackbar with the time spent since startTime.
 */
package app.feed

import com.google.android.material.snackbar.Snackbar

import flipboard.toolbox.usage.UsageEvent

import kotlin.jvm.internal.Ref

class SnackbarUsageTracker(
    private val startTime: Long,
    private val accepted: Ref.BooleanRef
) : Snackbar.Callback() {
    override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
        super.onDismissed(transientBottomBar, event)
        val item = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.user_comm)
        item.set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.direct_response)
        item.set(UsageEvent.CommonEventData.display_style, UsageEvent.DisplayStyle.snackbar)
        item.set(UsageEvent.CommonEventData.item_type, UsageEvent.ItemType.like_feedback_snackbar)
        // Elapsed milliseconds, which assumes startTime also came from System.currentTimeMillis.
        // For example, a start at 1000 and a dismissal at 4500 give 3500.
        item.set(UsageEvent.CommonEventData.time_spent, System.currentTimeMillis() - startTime)
        // accepted is a shared Ref read only at dismissal, so a change made after construction
        // still counts. When it is false, no target_id is added.
        if (accepted.element) {
            item.set(UsageEvent.CommonEventData.target_id, UsageEvent.TargetId.accept)
        }
        item.submit()
    }
}
