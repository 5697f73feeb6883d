package util

import android.content.Context
import flipboard.toolbox.usage.UsageEvent

/**
 * Small usage-event shortcuts for views.
 */
object UsageHelper {
    /** Records a tap on [target], made in the screen [navFrom]. */
    fun trackTap(context: Context, navFrom: String, target: String) {
        UsageEvent.create(UsageEvent.EventAction.tap_action, UsageEvent.EventCategory.general)
            .set(UsageEvent.CommonEventData.nav_from, navFrom)
            .set(UsageEvent.CommonEventData.target_id, target)
            .submit()
    }
}
