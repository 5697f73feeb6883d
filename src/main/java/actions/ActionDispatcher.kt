package actions

import android.view.View
import flipboard.model.FeedItem

/**
 * Passes what the user does in a feed on to the screen that hosts it.
 */
object ActionDispatcher {
    /** The host's side: told when an item of the feed is opened. */
    fun interface ActionCallback {
        fun onItemOpened(item: FeedItem, view: View)
    }

    fun dispatchItemOpened(callback: ActionCallback?, item: FeedItem, view: View) {
        callback?.onItemOpened(item, view)
    }
}
