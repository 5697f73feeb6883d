/*
 * Reports the result of a pin toggle for one item. On failure it shows the pin error and leaves
 * the item unchanged; on success it flips the flag, updates the section and shows a matching
 * message.
 */
package flipboard.gui.section

import flipboard.activities.BaseActivity
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.service.SyncService
import res.R

class PinItemCallback(
    private val item: FeedItem,
    private val section: Section,
    private val activity: BaseActivity,
) : SyncService.PinCallback {

    override fun onFailure() {
        val messageBar = activity.messageBar
        val message = activity.getString(R.string.pin_error)
        messageBar.showError(message)
    }

    override fun onSuccess() {
        // The flag flips only after success, and its new value picks both the section call and the
        // message; for example, false becomes true, which calls pinItem(item.id) and shows
        // item_pinned.
        item.pinned = !item.pinned
        if (item.pinned) {
            section.pinItem(item.id)
        } else {
            section.unpinItem()
        }
        val messageBar = activity.messageBar
        val messageId = when {
            item.pinned -> R.string.item_pinned
            else -> R.string.item_unpinned
        }
        messageBar.showMessage(activity.getString(messageId))
    }
}
