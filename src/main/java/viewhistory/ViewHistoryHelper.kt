/*
 * Shared helpers for view history. They record opened feed items in the history database, clear it
 * behind a confirmation dialog, pick titles and publisher names for display, and decide when to
 * show education tooltips. The "view_history_has_items" preference is set on each insert and reset
 * on clear. The two edu-seen preferences stop the tooltips once they have been shown. A config
 * flag chooses between a local Tooltip, which logs enter and exit events, and the user comms
 * service.
 */
package viewhistory

import android.content.Context
import android.view.View
import app.R
import app.ext.getColorCompat
import app.feed.UserCommsManager
import app.feed.getActivity
import app.feed.items.Author2 as Author
import app.feed.items.BaseItem
import app.feed.items.PostItem
import app.feed.items.ProfileFeedItem
import app.feed.items.SectionItem
import flipboard.gui.Tooltip
import flipboard.gui.section.SectionLinkHandler
import flipboard.history.ViewHistoryDatabase
import flipboard.model.FeedItem
import flipboard.service.ConfigRepository
import flipboard.service.FlipboardManager
import flipboard.service.GlobalPrefs
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import flipboard.gui.TooltipLayout

object ViewHistoryHelper {

    fun showClearHistoryDialog(
        context: Context,
        historyDatabase: ViewHistoryDatabase,
        onClearCallback: () -> Unit
    ) {
        // Logs the tap that opens the dialog, before the user confirms or cancels.
        UsageEvent.create(
            UsageEvent.EventAction.tap_action,
            UsageEvent.EventCategory.general
        ).apply {
            set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.clear_view_history)
            set(UsageEvent.CommonEventData.nav_from, "layout_nav_bar")
            submit()
        }
        MaterialAlertDialogBuilder(context)
            .setTitle(R.string.clear_view_history_title)
            .setMessage(R.string.clear_view_history_message)
            .setNegativeButton(R.string.cancel_button, null)
            .setPositiveButton(R.string.clear_button
            ) { _, _ ->
                onClearCallback()
                // Clearing the entries and resetting the has-items flag share one db task, so
                // shouldShowEdu turns false once the history is emptied.
                FlipboardManager.instance.runDbTask {
                    historyDatabase.clearEntries()
                    GlobalPrefs.globalSharedPrefs.edit().putBoolean("view_history_has_items", false).apply()
                }
                UsageEvent.create(
                    UsageEvent.EventAction.tap_action,
                    UsageEvent.EventCategory.general
                ).apply {
                    set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.clear_view_history_confirmed)
                    set(UsageEvent.CommonEventData.nav_from, "layout_nav_bar")
                    submit()
                }
            }
            .show()
    }

    @JvmStatic
    fun createAndInsertViewHistoryItem(item: FeedItem) {
         // Runs in GlobalScope, which is not tied to any screen's lifecycle. When fromFeedItem
         // returns null, nothing is stored and the has-items flag is left unchanged.
         GlobalScope.launch {
            ViewHistoryEntity.fromFeedItem(item)?.let {
                ViewHistoryDatabase.instance.viewHistoryDao.insertEntry(it)
                // Setting the flag after each successful insert lets shouldShowEdu offer the
                // tooltip once there is history.
                GlobalPrefs.globalSharedPrefs.edit().putBoolean("view_history_has_items", true).apply()
            }
        }
    }

    fun getPublisherName(validItem: BaseItem<FeedItem>) : String? {
        // An Author's section title wins; other items, or an Author without one, fall back to
        // coverUrl (the source domain), which may also be null.
        return (validItem as? Author)?.authorSectionLink?.title ?: validItem.coverUrl
    }

    fun getItemTitle(validItem: BaseItem<FeedItem>): String? {
        // Only post, section and profile items have a title; any other item yields null.
        return when (validItem) {
            is PostItem<*> -> {
                validItem.title
            }

            is SectionItem<*> -> {
                validItem.title
            }

            is ProfileFeedItem<*> -> {
                validItem.title
            }

            else -> {
                null
            }
        }
    }

    fun getViewHistorySection(context: Context) : Section {
        // The synthetic id is fixed, so every call registers and looks up the same section, and
        // its title is re-read from resources each time.
        val sectionId = "flipboard/synthetic/view_history"
        val title = context.getString(R.string.view_history_section_title)
        SectionLinkHandler.registerSyntheticSection(sectionId, null, title, null)
        // The !! throws if the section manager has no section for this id after registration.
        return FlipboardManager.instance.sectionManager.getSectionById(sectionId)!!
    }

    private fun shouldShowHomeEdu() : Boolean {
        // This also requires the general edu conditions, so once view_history_edu_seen is set the
        // profile-tab tooltip stops showing as well.
        return shouldShowEdu() && !GlobalPrefs.globalSharedPrefs.getBoolean("view_history_home_edu_seen", false)
    }

    private fun shouldShowEdu() : Boolean {
        // True only while the history tooltip is unseen and at least one entry has been recorded
        // since the last clear.
        return !GlobalPrefs.globalSharedPrefs.getBoolean("view_history_edu_seen", false) && GlobalPrefs.globalSharedPrefs.getBoolean(
            "view_history_has_items", false)
    }

    private fun showTooltipDeferred(view: View, textResId: Int, type: UsageEvent.ItemType) {
        // A mutable holder shared by the show step and the dismiss callback so the exit event can
        // report time spent. It stays null until the tooltip is shown.
        val tooltipShownAtTime = Ref.ObjectRef<Long?>()
        val context = view.context

        // Posting runs the tooltip after the UI thread's current work, by which point the anchor
        // view has had a chance to be laid out.
        view.post {
            showTooltip(context, view, textResId, tooltipShownAtTime, type)
        }
    }

    private fun showTooltip(
        context: Context,
        anchorView: View,
        textResId: Int,
        tooltipShownAtTime: Ref.ObjectRef<Long?>,
        itemType: UsageEvent.ItemType
    ) {
        // On dismiss, the home edu is marked seen and an exit event is logged. The event includes
        // time_spent only if the show time was recorded.
        val onDismissCallback = {
            markHomeEduSeen()
            UsageEvent.create(
                UsageEvent.EventAction.exit,
                UsageEvent.EventCategory.user_comm
            ).apply {
                set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.tooltip)
                set(UsageEvent.CommonEventData.item_type, itemType)
                tooltipShownAtTime.element?.let {
                    set(
                        UsageEvent.CommonEventData.time_spent,
                        System.currentTimeMillis() - it
                    )
                }
                submit(false)
            }

        }
        val tooltip = Tooltip(
            context,
            anchorView,
            TooltipLayout.Orientation.VERTICAL,
            true,
            getColorCompat(context, android.R.color.transparent),
            textResId,
            null,
            true,
            onDismissCallback
        )
        tooltip.setOutsideTouchable(true)
        tooltip.setDismissOnTouch(true)
        tooltip.show()
        // The dismiss callback subtracts this time from the dismiss time. For example, a tooltip
        // shown at 1000 ms and dismissed at 4500 ms gives 3500.
        tooltipShownAtTime.element = System.currentTimeMillis()
        UsageEvent.create(
            UsageEvent.EventAction.enter,
            UsageEvent.EventCategory.user_comm
        ).apply {
            set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.tooltip)
            set(UsageEvent.CommonEventData.item_type, itemType)
            submit(false)
        }
    }

    private fun markHomeEduSeen() {
        GlobalPrefs.globalSharedPrefs.edit().putBoolean("view_history_home_edu_seen", true).apply()
    }

    private fun markEduSeen() {
        GlobalPrefs.globalSharedPrefs.edit().putBoolean("view_history_edu_seen", true).apply()
    }

    // Returns true when the profile tab tooltip is shown
    fun showProfileTabTooltip(anchorView: View): Boolean {
        // Returns true whenever the home edu is due, even on the user comms path, where the comm
        // may still fail later and call onError.
        if (shouldShowHomeEdu()) {
            // With the user comms API disabled, the tooltip is shown locally. Otherwise the
            // service shows it and the home edu is marked seen only after onShown.
            if (ConfigRepository.config.disableUserCommsApi) {
                showTooltipDeferred(anchorView, R.string.view_history_profile_tab_tooltip, UsageEvent.ItemType.history_profile_tab_tooltip)
            } else {
                // On error, both seen flags are removed so either tooltip can be offered again
                // later.
                UserCommsManager.showUserComm(
                    getActivity(anchorView),
                    "history_profile_tab_tooltip",
                    anchorView,
                    onError = {
                        val editor = GlobalPrefs.globalSharedPrefs.edit()
                        editor.remove("view_history_edu_seen")
                        editor.remove("view_history_home_edu_seen")
                        editor.apply()
                    },
                    onShown = { markHomeEduSeen() }
                )
            }
            return true
        }
        return false
    }

    fun showHistoryTooltip(anchorView: View) {
        if (shouldShowEdu()) {
            if (ConfigRepository.config.disableUserCommsApi) {
                showTooltipDeferred(anchorView, R.string.view_history_tooltip, UsageEvent.ItemType.history_tooltip)
                // On the local path, the edu is marked seen as soon as the tooltip is scheduled.
                // The user comms path instead waits for onShown.
                markEduSeen()
            } else {
                UserCommsManager.showUserComm(
                    getActivity(anchorView),
                    "history_tooltip",
                    anchorView,
                    onError = {
                        val editor = GlobalPrefs.globalSharedPrefs.edit()
                        editor.remove("view_history_edu_seen")
                        editor.remove("view_history_home_edu_seen")
                        editor.apply()
                    },
                    onShown = { markEduSeen() }
                )
            }
        }
    }

}
