package flipboard.gui.section

import android.view.View
import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.model.SearchResultItem
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import res.R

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
        val actions = ItemMenuHelper.itemActions(request, item, section, showLikeAction).toMutableList()
        // In a board's feed the item's topics can be added to (or taken out of) the board.
        val topics = item.sectionLinks.orEmpty().filter { it.feedType == SearchResultItem.FEED_TYPE_TOPIC && it.remoteid != null }
        if (section.boardId != null && topics.isNotEmpty()) {
            actions += ItemMenuHelper.ActionItem(activity.getString(R.string.add_to_board)) {
                SectionMenuActions.showAddToBoard(activity, item, section, topics)
            }
        }
        ItemMenuHelper.showItemOptions(activity, item, section, request.eventSource, actions)
    }
}
