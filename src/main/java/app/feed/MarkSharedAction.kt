/*
 * Action that adds the item id to the activity's shared items and marks the feed item itself as
 * shared.
 */
package app.feed

import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem

internal class MarkSharedAction(
    private val activity: FlipboardActivity,
    private val itemId: String,
    private val item: FeedItem
) : () -> Unit {
    override fun invoke() {
        activity.sharedItems().add(itemId)
        item.setShared()
    }
}
