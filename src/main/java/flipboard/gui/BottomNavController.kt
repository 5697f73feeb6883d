/*
 * Builds a five-tab bottom navigation screen. Each Page pairs a presenter, whose view goes into a
 * ViewFlipper, with a nav item view in the bar. Map key, flipper child index and
 * viewModel.targetPageIndex all mean the same tab, because init adds views in key order.
 * currentPage is the shared state. Every switch goes through showPage, which deselects the old
 * tab, hides its presenter, saves the index, shows the new presenter and flips the view. Tapping
 * the tab already on show goes to reselectPage instead.
 */
package flipboard.gui

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ViewFlipper
import flipboard.R
import flipboard.activities.FlipboardActivity
import flipboard.gui.board.HomeCarouselActivity
import flipboard.gui.board.ProfileView
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import search.SearchPresenter
import notifications.NotificationsPresenter
import toc.TocPresenter

/**
 * 底部导航控制器
 *
 * 控制底部Tab栏，总共5个Tab：
 *   首页、目录、搜索、提醒、个人
 */
internal class BottomNavController(
    activity: FlipboardActivity,
    private val viewModel: HomeCarouselActivity.HomeViewModel,
    homeCarouselPresenter: HomeCarouselController,
    initialRouteInfo: String?,
    initialNavFrom: String,
) {
    // View
    @SuppressLint("InflateParams")
    val contentView: View = LayoutInflater.from(activity).inflate(R.layout.bottom_nav_ui, null)
    /**
     * Holds one child per page, added in init in key order, so child index equals page index.
     */
    private val viewFlipper: ViewFlipper = contentView.findViewById(R.id.bottom_nav_ui_view_flipper)
    /**
     * Receives one nav item per page, in the same order as the flipper children.
     */
    private val bottomNavBar: ViewGroup = contentView.findViewById(R.id.bottom_nav_ui_bottom_nav)

    // Presenter
    private val tocPresenter: TocPresenter = TocPresenter(activity, viewModel, true)
    private val searchPresenter: SearchPresenter = SearchPresenter(activity, viewFlipper, initialRouteInfo)
    private val notificationsPresenter: NotificationsPresenter by lazy { NotificationsPresenter(activity) }
    private val profilePresenter: ProfileView = ProfileView(activity)
    // Page
    private val homePage: Page = Page("home", homeCarouselPresenter, NavItemViewHolder(activity, bottomNavBar, R.drawable.ic_home, R.string.home))
    private val tocPage: Page = Page("toc", tocPresenter, NavItemViewHolder(activity, bottomNavBar, R.drawable.ic_toc, R.string.toc))
    private val searchPage: Page = Page("search", searchPresenter, NavItemViewHolder(activity, bottomNavBar, R.drawable.ic_search, R.string.search))
    private val notificationsPage: Page by lazy { Page("notifications", notificationsPresenter, NavItemViewHolder(activity, bottomNavBar, R.drawable.ic_notifications, R.string.notifications)) }
    private val profilePage: Page = Page("profile", profilePresenter, NavItemViewHolder(activity, bottomNavBar, R.drawable.ic_profile, R.string.profile))
    /**
     * mapOf keeps insertion order, so iterating it in init adds pages 0..4 in order. Reading
     * notificationsPage here creates the lazy page, and so its presenter, while the controller is
     * being built. NOTIFICATION_PAGE_INDEX must stay equal to key 3.
     */
    private val pages: Map<Int, Page> = mapOf(
        0 to homePage,
        1 to tocPage,
        2 to searchPage,
        3 to notificationsPage,
        4 to profilePage
    )
    /**
     * Placeholder until init's showPage runs. It is the home page, so an initial target of 0 is
     * already current.
     */
    private var currentPage: Page = pages.values.first()

    init {
        // 添加并显示初始页面
        for ((index, page) in pages) {
            // Adds the presenter's view as the next flipper child; its position must equal index
            // for displayedChild to work.
            viewFlipper.addView(page.presenter.view)
            page.viewHolder.itemView.setOnClickListener {
                // Usage is only reported for real tab changes. A tap on the current tab still
                // calls showPage, which then reselects.
                if (page != currentPage) {
                    // 埋点上报
                    UsageEvent.create(UsageEvent.EventAction.tap_action, UsageEvent.EventCategory.general).apply {
                        set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.home_tab)
                        set(UsageEvent.CommonEventData.method, page.pageKey)
                        set(UsageEvent.CommonEventData.nav_from, currentPage.pageKey)
                    }.submit(true)
                }
                // For example, tapping the search tab calls showPage(2, searchPage, false, null,
                // null), so navFrom becomes "bottom_nav".
                showPage(index, page, isInitialShow = false, null, null)
            }
            bottomNavBar.addView(page.viewHolder.itemView)
        }
        // The start tab comes from the view model; any index outside 0..4 makes construction
        // throw.
        val currentPageIndex = viewModel.targetPageIndex
        val page = pages[currentPageIndex] ?: throw IllegalArgumentException("Invalid page index: $currentPageIndex")
        // isInitialShow forces a switch even when the target is home, so home still receives
        // onShown with initialNavFrom.
        showPage(currentPageIndex, page, isInitialShow = true, null, initialNavFrom)
        AppEventNotifier.addListener(activity, ::onNotificationsCountChanged)
    }

    /**
     * Only home and notifications supply feed items; every other tab returns null.
     */
    fun getFeedItems(): List<FeedItem>? {
        val presenter : PagePresenter = currentPage.presenter
        return when {
            presenter is HomeCarouselController -> presenter.feedItems
            presenter is NotificationsPresenter -> presenter.getFeedItems()
            else -> null
        }
    }


    /**
     * Home reports its current board id; the other tabs return fixed names.
     */
    fun getCurrentPageName() : String {
        val presenter : PagePresenter = currentPage.presenter
        return when {
            presenter is HomeCarouselController -> presenter.currentBoardId
            presenter is TocPresenter -> "bottom_nav_page_toc"
            presenter is SearchPresenter -> "bottom_nav_page_search"
            presenter is NotificationsPresenter -> "bottom_nav_page_notifications"
            presenter is ProfileView -> "bottom_nav_page_profile"
            else -> "bottom_nav_page_unknown"
        }
    }

    fun getCurrentSection() : Section? {
        val presenter : PagePresenter = currentPage.presenter
        return when {
            presenter is HomeCarouselController -> presenter.currentSection
            presenter is NotificationsPresenter -> presenter.getCurrentSection()
            else -> null
        }
    }

    /**
     * Home decides for itself whether back is consumed. Any other tab jumps to home (key 0) and
     * returns true, so back from those tabs never leaves the screen.
     */
    fun onBackPressed(): Boolean {
        val presenter : PagePresenter = currentPage.presenter
        val consumed = if (presenter is HomeCarouselController) {
            presenter.handleBackPress()
        } else {
            pages[0]?.let { showPage(0, it, isInitialShow = false, null, null) }
            true
        }
        return consumed
    }

    /** The screen is going away: the page on show is hidden. */
    fun onDestroyed() {
        // Only the current presenter is hidden here; the others were hidden when the user switched
        // away from them.
        currentPage.presenter.onHidden()
    }

    fun refreshNotifications() {
        notificationsPresenter.refresh()
    }

    private fun onNotificationsCountChanged(counts: Int) {
        // A positive count shows the dot; zero or a negative count removes it with GONE.
        pages[NOTIFICATION_PAGE_INDEX]?.viewHolder?.setDotVisible(counts > 0)
    }

    /**
     * routeInfo reaches onShown or reselectPage; navFrom is only used when the page actually
     * changes.
     */
    private fun showPage(index: Int, toPage: Page, isInitialShow: Boolean, routeInfo: String?, navFrom: String?) {
        // Example: tapping the current tab gives isInitialShow false and toPage == currentPage, so
        // this is false and the reselect branch runs.
        val needSwitchPage = isInitialShow || toPage != currentPage
        if (!needSwitchPage) {
            reselectPage(currentPage, routeInfo)
        } else {
            currentPage.viewHolder.setSelectedState(false)
            // On the first show the outgoing placeholder was never shown, so it is not sent
            // onHidden.
            if (!isInitialShow) {
                // 非首次显示,即从其他Tab切换过来,需要调用隐藏的方法
                currentPage.presenter.onHidden()
            }
            // 切换状态和渲染UI
            currentPage = toPage
            // Stores the tab in the view model, which init reads to pick the start tab.
            viewModel.targetPageIndex = index
            toPage.viewHolder.setSelectedState(true)
            toPage.presenter.onShown(routeInfo, navFrom ?: "bottom_nav")
            viewFlipper.displayedChild = index // 切换显示页面
        }
    }

    /**
     * Reselecting home reuses its back handling; only search receives routeInfo.
     */
    private fun reselectPage(page: Page, routeInfo: String?) {
        val presenter : PagePresenter = page.presenter
        when {
            presenter is HomeCarouselController -> presenter.handleBackPress()
            presenter is TocPresenter -> presenter.onReselected()
            presenter is SearchPresenter -> presenter.onReselected(routeInfo)
            presenter is NotificationsPresenter -> presenter.onReselected()
            presenter is ProfileView -> presenter.onReselected()
        }
    }

    fun getTocView(): View = tocPage.viewHolder.itemView

    /**
     * An index without a page is ignored silently.
     */
    fun selectPage(index: Int, routeInfo: String?, navFrom: String?) {
        pages[index]?.let { showPage(index, it, isInitialShow = false, routeInfo, navFrom) }
    }

    /**
     * Passes the profile tab's item view to the callback and returns the callback's answer.
     */
    fun showEducation(tryShowEdu: (View) -> Boolean): Boolean {
        return tryShowEdu(profilePage.viewHolder.itemView)
    }

    /**
     * 底部导航项视图控制器
     */
    private class NavItemViewHolder(
        context: Context,
        parent: ViewGroup,
        iconResId: Int,
        titleResId: Int
    ) {
        /**
         * The parent is passed for layout params only. attachToRoot is false, and init attaches
         * the view with bottomNavBar.addView.
         */
        val itemView: View = LayoutInflater.from(context)
            .inflate(R.layout.bottom_nav_view, parent, false)
        private val icon: ImageView = itemView.findViewById(R.id.bottom_nav_view_icon)
        private val dot: View = itemView.findViewById(R.id.bottom_nav_view_dot)
        private val bottomLine: View = itemView.findViewById(R.id.bottom_nav_view_bottom_line)

        init {
            icon.setImageResource(iconResId)
            // Every item starts unselected at 0.32 alpha until setSelectedState(true) raises it to
            // 1.0.
            icon.alpha = DEFAULT_ALPHA
            icon.contentDescription = context.getString(titleResId)
        }

        fun setSelectedState(selected: Boolean) {
            icon.isSelected= selected
            icon.alpha= if (selected) SELECTED_ALPHA else DEFAULT_ALPHA
            // INVISIBLE keeps the line's space, so the item does not change size between states.
            bottomLine.visibility= if (selected) View.VISIBLE else View.INVISIBLE
        }

        fun setDotVisible(isVisible: Boolean) {
            dot.visibility = if (isVisible) View.VISIBLE else View.GONE
        }
    }

    /**
     * 页面数据类
     */
    private class Page(
        val pageKey: String,
        val presenter: PagePresenter,
        val viewHolder: NavItemViewHolder
    )

    companion object {

        private const val NOTIFICATION_PAGE_INDEX = 3 // 提醒页
        private const val DEFAULT_ALPHA = 0.32f
        private const val SELECTED_ALPHA = 1.0f
    }
}
