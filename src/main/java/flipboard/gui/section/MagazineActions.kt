package flipboard.gui.section

import android.view.View
import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/** The overflow menu of a feed card. */
object MagazineActions {

    /**
     * Shows the options of the card's item. The like entry is left out when the card already has
     * its own like button (showLikeAction false).
     */
    fun perform(
        activity: FlipboardActivity,
        item: FeedItem,
        anchorView: View,
        section: Section,
        itemView: View?,
        contentView: View?,
        style: Int,
        isOnProfilePage: Boolean,
        isSingleItemForm: Boolean,
        showLikeAction: Boolean,
        anchor: Boolean,
        flag: Boolean,
        filter: UsageEvent.Filter?,
    ) {
        val request = ActionRequest(activity, section, if (isOnProfilePage) "profile" else "overflow_menu", flag, filter, anchor)
        ItemMenuHelper.showItemOptions(
            activity, item, section, request.eventSource,
            ItemMenuHelper.itemActions(request, item, section, showLikeAction)
        )
    }
}
