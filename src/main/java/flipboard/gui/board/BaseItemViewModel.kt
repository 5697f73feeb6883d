package flipboard.gui.board

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.feed.SectionStates
import flipboard.gui.section.SectionViewUsageTracker
import flipboard.model.FeedItem
import flipboard.service.FeedUpdater
import flipboard.service.Section
import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * A page that shows one section's feed in a list. The host calls onCreate once the page is
 * built, onActivated / onVisibilityChanged as it comes and goes, and onDestroy at the end, which
 * drops every subscription the page made.
 */
abstract class BaseItemViewModel(
    private val section: Section,
    private val model: SectionStates,
    private val navFrom: String
) {
    /** Whether the page is the one the user is looking at, and whether it is on screen. */
    data class PageState(val isActive: Boolean, val isVisible: Boolean)

    private val subscriptions = CompositeDisposable()
    private var active = false
    private var visible = false

    abstract fun getContentView(): View
    abstract fun getLinearLayoutManager(): LinearLayoutManager
    abstract fun getFeedRecyclerView(): RecyclerView
    abstract fun getUsageTracker(): SectionViewUsageTracker

    /** The feed items now on screen. */
    abstract fun getDisplayedItems(): List<FeedItem>

    /** Called when the items on screen have changed and may be counted as seen. */
    open fun onItemsDisplayed() {}

    open fun onCreate(savedInstanceState: Bundle?) {
        model.usageTrackers.put(section, getUsageTracker())
    }

    open fun onDestroy() {
        subscriptions.clear()
        getUsageTracker().flush(section, navFrom)
        model.usageTrackers.remove(section)
    }

    /** The page became the active one. */
    open fun onActivated() {
        active = true
    }

    open fun onVisibilityChanged(isVisible: Boolean, animate: Boolean) {
        visible = isVisible
    }

    fun isActive(): Boolean = active
    fun getPageState() = PageState(active, visible)
    fun getModel(): SectionStates = model
    fun getSection(): Section = section
    fun getNavFrom(): String = navFrom
    fun getSubscriptions(): CompositeDisposable = subscriptions

    /**
     * Fetches the section's feed again; the result reaches the page through the section's events.
     */
    fun reload(wasAutoRefresh: Boolean) {
        FeedUpdater.updateSection(section, wasAutoRefresh, true)
    }
}
