/*
 * Shows the user's notifications from one Section in a RecyclerView, with a centred text when the
 * list is empty. Each Finished event from the section's event bus calls showItems on the main
 * thread. The shown flag, set by onShown and cleared by onHidden, decides what showItems does:
 * while the tab is visible it marks the items as seen, otherwise it posts the unseen count. The
 * date of the newest seen notification is kept in the global shared prefs under PREF_LAST_SEEN.
 */
package notifications

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ext.observeOnMainThread
import app.feed.bindToActivity
import app.rx.ActionCallback
import flipboard.R
import flipboard.activities.FlipboardActivity
import flipboard.gui.AppEventNotifier
import flipboard.gui.PagePresenter
import flipboard.gui.section.SectionLinkHandler
import flipboard.model.FeedItem
import flipboard.service.FeedUpdater
import flipboard.service.FlipboardManager
import flipboard.service.GlobalPrefs
import flipboard.service.Section

/**
 * The notifications tab: the user's notifications, fetched from the server as the notifications
 * feed each time the tab opens. Notifications newer than the newest one the user has seen in the
 * tab are counted as unseen and reported to [AppEventNotifier] (the tab's dot).
 */
class NotificationsPresenter(private val activity: FlipboardActivity) : PagePresenter {

    /**
     * requireNotNull throws IllegalArgumentException when findOrCreateSection returns null, so no
     * presenter is built without its section.
     */
    private val section: Section = requireNotNull(
        FlipboardManager.instance.user.findOrCreateSection(NOTIFICATIONS_SECTION_ID, null, activity.getString(R.string.notifications), "flipboard", null, false)
    )
    private val adapter = NotificationsAdapter()
    private val recyclerView = RecyclerView(activity).apply {
        layoutManager = LinearLayoutManager(activity)
        adapter = this@NotificationsPresenter.adapter
    }
    private val emptyView = TextView(activity).apply {
        setText(R.string.notifications_empty)
        gravity = Gravity.CENTER
        visibility = View.GONE
    }
    /**
     * True only between onShown and onHidden, and read by showItems to choose between clearing the
     * count and recounting.
     */
    private var shown = false

    override val view: View = FrameLayout(activity).apply {
        addView(recyclerView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        addView(emptyView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }

    init {
        // Each finished fetch replaces the list and recounts the unseen notifications.
        section.eventBus.events().observeOnMainThread().bindToActivity(activity).doOnNext { event ->
            if (event is Section.SectionEvent.Finished) {
                showItems(section.items)
            }
        }.subscribe(ActionCallback())
        // Shows the items the section already holds before the fetch ends. shown is still false
        // here, so this posts an unseen count.
        showItems(section.items)
        refresh()
    }

    fun getFeedItems(): List<FeedItem> = section.items

    fun getCurrentSection(): Section = section

    /** Fetches the notifications from the server. */
    fun refresh() {
        FeedUpdater.updateSection(section, false, false)
    }

    override fun onShown(routeInfo: String?, navFrom: String?) {
        shown = true
        // Marks the items already listed as seen before fetching, so the count drops to zero as
        // soon as the tab appears.
        markSeen(section.items)
        refresh()
    }

    override fun onHidden() {
        shown = false
    }

    /** Tapping the tab again goes back to the newest notification and fetches again. */
    fun onReselected() {
        recyclerView.smoothScrollToPosition(0)
        refresh()
    }

    private fun showItems(items: List<FeedItem>) {
        adapter.items = items
        adapter.notifyDataSetChanged()
        emptyView.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        if (shown) {
            markSeen(items)
        } else {
            val lastSeen = lastSeenDate()
            // With a last-seen date of 1000 and items dated 900, 1100 and 1200 plus one with no
            // date (counted as 0), the count posted is 2.
            AppEventNotifier.postNotificationsCount(items.count { (it.dateCreated ?: 0L) > lastSeen })
        }
    }

    /** The notifications on screen are seen: remembers the newest and clears the count. */
    private fun markSeen(items: List<FeedItem>) {
        // An empty list gives 0. That is never above a stored date, which defaults to 0, so
        // nothing is written, though the count is still reset.
        val newest = items.maxOfOrNull { it.dateCreated ?: 0L } ?: 0L
        // The stored date only moves forward, so showing an older or shorter list never lowers it.
        if (newest > lastSeenDate()) {
            GlobalPrefs.getGlobalSharedPrefs().edit().putLong(PREF_LAST_SEEN, newest).apply()
        }
        AppEventNotifier.postNotificationsCount(0)
    }

    private fun lastSeenDate(): Long = GlobalPrefs.getGlobalSharedPrefs().getLong(PREF_LAST_SEEN, 0L)

    private fun openItem(item: FeedItem) {
        // A notification without an author section link does nothing when tapped.
        val sectionId = item.authorSectionLink?.remoteid ?: return
        SectionLinkHandler.fromId(sectionId).navigate(activity, "bottom_nav_page_notifications", section.remoteId)
    }

    private inner class NotificationsAdapter : RecyclerView.Adapter<NotificationViewHolder>() {
        var items: List<FeedItem> = emptyList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder =
            NotificationViewHolder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false))

        override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) = holder.bind(items[position])

        override fun getItemCount(): Int = items.size
    }

    private inner class NotificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView = itemView.findViewById(android.R.id.text1)
        private val textView: TextView = itemView.findViewById(android.R.id.text2)

        fun bind(item: FeedItem) {
            titleView.text = item.title ?: item.text
            // With a title, the item's text goes on the second line. Without one, the text becomes
            // the first line and the author's name the second.
            textView.text = if (item.title != null) item.text else item.authorDisplayName
            itemView.setOnClickListener { openItem(item) }
        }
    }

    companion object {
        /** The feed that holds the user's notifications. */
        const val NOTIFICATIONS_SECTION_ID = "auth/flipboard/notifications"
        /**
         * The key in the global shared prefs that holds the dateCreated of the newest notification
         * seen while the tab was visible.
         */
        private const val PREF_LAST_SEEN = "notifications_last_seen_date"
    }
}
