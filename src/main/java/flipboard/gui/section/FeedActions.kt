package flipboard.gui.section

import android.view.View
import flipboard.model.FeedItem

/** What an item's overflow menu is opened for. */
sealed class FeedActions {
    /**
     * The item and the button the menu hangs from, the card and the feed views, the menu style,
     * where the card is shown, and which entries the card itself already offers.
     */
    class ActionParams(
        val item: FeedItem,
        val anchorView: View,
        val itemView: View? = null,
        val contentView: View? = null,
        val style: Int = 0,
        val isOnProfilePage: Boolean = false,
        val isSingleItemForm: Boolean = false,
        val showLikeAction: Boolean = true,
        val fromManageShow: Boolean = false,
        val isHero: Boolean = false,
    ) : FeedActions()
}
