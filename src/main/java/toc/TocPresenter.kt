package toc

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.ext.observeOnMainThread
import app.feed.bindToActivity
import app.rx.ActionCallback
import app.toc.TocGridView
import flipboard.R
import flipboard.activities.FlipboardActivity
import flipboard.gui.PagePresenter
import flipboard.gui.section.SectionLinkHandler
import flipboard.model.TocSection
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.User

/**
 * The tab of the sections the user follows: one tile per section, in the order kept in [state];
 * a tile opens its section.
 *
 * @param inBottomNav true when the page is a tab of the home screen, so opened sections report
 * the tab as where they were opened from.
 */
class TocPresenter(
    private val activity: FlipboardActivity,
    private val state: State,
    private val inBottomNav: Boolean
) : PagePresenter {

    /** Order of the tiles. */
    enum class SortOrder {
        /** The order the user gave the sections. */
        USER_DEFINED
    }

    /** Which followed sections get a tile. */
    enum class FilterMode {
        ALL
    }

    /** What the page keeps across the screen's re-creation. */
    interface State {
        fun setLoading(value: Boolean)
        fun isLoading(): Boolean
        fun setFilterMode(filterMode: FilterMode)
        fun getFilterMode(): FilterMode
        fun setSearchHint(value: CharSequence)
        fun getSearchHint(): CharSequence
        fun getSortOrder(): SortOrder
        fun setSortOrder(sortOrder: SortOrder)
        /** Reported as where a section was opened from. */
        fun getOrigin(): String
        fun hasOnboardingFlag(): Boolean
        fun setHasOnboarding(hasOnboarding: Boolean)
    }

    private val gridView = TocGridView(activity) { tocSection -> openSection(tocSection) }
    private val emptyView = TextView(activity).apply {
        setText(R.string.toc_empty)
        gravity = Gravity.CENTER
        visibility = View.GONE
    }

    override val view: View = FrameLayout(activity).apply {
        addView(gridView.recyclerView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        addView(emptyView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }

    private var sections: List<Section> = emptyList()

    init {
        // The tiles follow every follow and unfollow of the user.
        User.eventBus.events().mergeWith(FlipboardManager.instance.user.followEvents.events())
            .observeOnMainThread().bindToActivity(activity).doOnNext { load() }.subscribe(ActionCallback())
    }

    override fun onShown(routeInfo: String?, navFrom: String?) {
        load()
    }

    override fun onHidden() {
    }

    /** Tapping the tab again goes back to the first tiles. */
    fun onReselected() {
        gridView.scrollToTop()
    }

    private fun load() {
        val user = FlipboardManager.instance.user
        showSections(user.sections.filter { user.isFollowing(it) })
    }

    private fun showSections(followed: List<Section>) {
        // The filter and order are the kept ones; ALL and USER_DEFINED keep the list as it is.
        sections = when (state.getFilterMode()) {
            FilterMode.ALL -> followed
        }.let { list ->
            when (state.getSortOrder()) {
                SortOrder.USER_DEFINED -> list
            }
        }
        gridView.setSections(sections.map { it.tocSection })
        emptyView.visibility = if (sections.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun openSection(tocSection: TocSection) {
        val section = sections.firstOrNull { it.tocSection === tocSection } ?: return
        SectionLinkHandler.forSection(section).navigate(activity, if (inBottomNav) "bottom_nav_page_toc" else state.getOrigin())
    }
}
