/*
 * Defines a feed view bound to a Section, with its items, scroll state, lifecycle hooks and a way
 * to restore a scroll position. The one default method, showUndoSnackbar, offers the user a way
 * back to a position. It does so only when that position reaches a configured threshold. Depending
 * on a config flag, it either builds a local snackbar that reports enter and exit usage events, or
 * hands off to UserCommsManager. Both paths call restorePosition when the user accepts.
 */
package flipboard.gui.board

import android.os.Bundle
import android.view.View
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import flipboard.model.FeedItem
import flipboard.service.ConfigRepository
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import res.StringRes
import app.feed.UserCommsManager
import app.feed.getActivity

interface FeedBoard {

    val section: Section

    val feedItems: List<FeedItem>

    val isScrolledToTop: Boolean

    fun reload()

    fun saveState(): Bundle

    fun onBackPressed(): Boolean

    fun restorePosition(position: Int)

    fun returnToTopOfFeed(returnToTop: Boolean = true)

    fun onVisibilityChanged(isVisible: Boolean, isUserAction: Boolean)

    fun onCreate(savedInstanceState: Bundle?)

    fun onDestroy()

    /**
     * Lets the user go back to [position] once it reaches the configured undo threshold.
     */
    fun showUndoSnackbar(view: View, position: Int): Snackbar? {
        // Positions below the threshold show nothing and return null; e.g. with a threshold of 5,
        // position 3 yields null.
        if (position >= ConfigRepository.config.undoScrollToTopThreshold) {
            // When this flag is set, the snackbar is built and tracked here; otherwise
            // UserCommsManager shows it.
            if (ConfigRepository.config.disableUserCommsApi) {
                // undoClicked and startTime are captured by the action and callback so the exit
                // event can record acceptance and duration.
                var undoClicked = false
                val startTime = System.currentTimeMillis()
                // 3500 is the display duration in milliseconds passed to Snackbar.make.
                val snackbar = Snackbar.make(view, StringRes.scroll_to_top_undo_message, 3500)
                        .addCallback(object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
                            // Runs on every dismissal, whether by the undo action, timeout or
                            // swipe; target_id is added only if undo was tapped.
                            override fun onDismissed(snackbar: Snackbar?, dismissEvent: Int) {
                                super.onDismissed(snackbar, dismissEvent)
                                val event = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.user_comm)
                                event[UsageEvent.CommonEventData.type] = UsageEvent.EventDataType.direct_response
                                event[UsageEvent.CommonEventData.display_style] = UsageEvent.DisplayStyle.snackbar
                                event[UsageEvent.CommonEventData.item_type] = "continue_where_you_left_off_snackbar"
                                if (undoClicked) {
                                    event[UsageEvent.CommonEventData.target_id] = UsageEvent.CommonEventData.accept
                                }
                                // Elapsed milliseconds from building the snackbar to its
                                // dismissal.
                                event[UsageEvent.CommonEventData.time_spent] = System.currentTimeMillis() - startTime
                                event.submit()
                            }
                        })
                // The flag is set before dismiss() so that onDismissed reports the snackbar as
                // accepted.
                snackbar.setAction(StringRes.undo) { _: View? ->
                    undoClicked = true
                    restorePosition(position)
                    snackbar.dismiss()
                }
                snackbar.show()
                // The enter event is submitted after show(), pairing with the exit event sent from
                // onDismissed.
                val event = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.user_comm)
                event[UsageEvent.CommonEventData.type] = UsageEvent.EventDataType.direct_response
                event[UsageEvent.CommonEventData.display_style] = UsageEvent.DisplayStyle.snackbar
                event[UsageEvent.CommonEventData.item_type] = "continue_where_you_left_off_snackbar"
                event.submit()
                return snackbar
            } else {
                // This branch falls through to return null, so callers get no Snackbar handle to
                // dismiss.
                UserCommsManager.showUserComm(view.getActivity(), "continue_where_you_left_off_snackbar",
                        onAction = { _, _ -> restorePosition(position) })
            }
        }
        return null
    }

}
