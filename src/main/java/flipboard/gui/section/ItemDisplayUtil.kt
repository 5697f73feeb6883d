package flipboard.gui.section

import android.app.Activity
import flipboard.model.FeedItem
import flipboard.service.Section

/**
 * Text shown alongside feed items.
 */
object ItemDisplayUtil {
    /**
     * The reason [item] appears in [section] ("Because you follow ..."), or null when the item
     * carries none. [navFrom] names the screen asking, for the caller's usage reporting.
     */
    @JvmStatic
    fun getReasonText(activity: Activity, item: FeedItem, section: Section, navFrom: String): CharSequence? {
        return item.reason?.trim()
    }
}
