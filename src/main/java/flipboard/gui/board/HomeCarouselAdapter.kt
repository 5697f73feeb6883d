package flipboard.gui.board

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.feed.SectionStates
import app.feed.items2.SectionFeedView
import flipboard.activities.FlipboardActivity
import flipboard.gui.HomeCarouselViewPager
import flipboard.model.FeedItem
import flipboard.model.Image
import flipboard.model.TopicInfo
import flipboard.service.Section

/**
 * Pages of the home carousel: one feed page per board on Home, in the user's order, then the
 * board creator page. The title strip follows the pager, and while the pager moves towards the
 * creator page the creator fades in, [onScrollPositionChanged] gets how far it has come (0 to 1),
 * and [onViewOnTop] says whether the creator page is fully in view.
 */
class HomeCarouselAdapter(
    private val activity: FlipboardActivity,
    private val model: HomeCarouselActivity.HomeViewModel,
    private val viewPager: HomeCarouselViewPager,
    private val titleSlider: SlidingTitleLayout,
    private val onScrollPositionChanged: (Float) -> Unit,
    private val onBoardSelected: (TopicInfo) -> Unit,
    private val onViewOnTop: (Boolean) -> Unit
) : PagerAdapter(), SlidingTitleLayout.Adapter {

    private val sectionStates = SectionStates("home_carousel")
    private var sections: List<Section> = emptyList()
    private val pages = mutableMapOf<Section, SectionPage>()
    private var boardCreator: BoardCreator? = null
    private var restoredState: Pair<Int, Bundle>? = null
    private var trackingEnabled = false

    val currentPosition: Int
        get() = viewPager.currentItem

    /** Items of the feed in view; empty on the creator page. */
    val feedItems: List<FeedItem>
        get() = getPageAt(currentPosition)?.feedItems ?: emptyList()

    init {
        titleSlider.adapter = this
        titleSlider.onTitleClicked = { index -> viewPager.setCurrentItem(index, true) }
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                titleSlider.onPageScrolled(position, positionOffset)
                val createBoardIndex = getCreateBoardIndex()
                val creatorProgress = when (position) {
                    createBoardIndex -> 1f
                    createBoardIndex - 1 -> positionOffset
                    else -> 0f
                }
                boardCreator?.updateFade(creatorProgress)
                onScrollPositionChanged(creatorProgress)
                onViewOnTop(creatorProgress >= 0.999f)
            }

            override fun onPageSelected(position: Int) {
                titleSlider.setSelected(position)
            }
        })
    }

    /** Replaces the boards; pages of boards still on Home are kept. */
    fun setSections(newSections: List<Section>) {
        sections = newSections.toList()
        notifyDataSetChanged()
        titleSlider.notifyDataSetChanged()
    }

    fun getCreateBoardIndex(): Int = sections.size

    fun getBoardCreator(): BoardCreator? = boardCreator

    fun getSectionAt(position: Int): Section? = sections.getOrNull(position)

    /** The board's id at [position]; the creator page answers "create_board". */
    fun getSectionIdAt(position: Int): String = getSectionAt(position)?.remoteId ?: CREATE_BOARD_ID

    fun getPageAt(position: Int): FeedBoard? = getSectionAt(position)?.let { pages[it] }

    /**
     * Position of the board with [remoteId], or -2 when no board has it. With [includeCreateBoard]
     * the id "create_board" finds the creator page.
     */
    fun indexOfSectionId(remoteId: String, includeCreateBoard: Boolean = true): Int {
        if (includeCreateBoard && remoteId == CREATE_BOARD_ID) {
            return getCreateBoardIndex()
        }
        val index = sections.indexOfFirst { it.hasRemoteId(remoteId) }
        return if (index >= 0) index else -2
    }

    /** A page state saved before the activity was re-created, given back to that page when it is built. */
    fun restoreState(state: Pair<Int, Bundle>?) {
        restoredState = state
        state?.let { (position, bundle) -> getPageAt(position)?.let { restorePage(it, bundle) } }
    }

    /** Forgets a restored page state that no page has taken. */
    fun clearState() {
        restoredState = null
    }

    /** Starts or stops counting what the user sees on the page in view. */
    fun setTrackingEnabled(enabled: Boolean) {
        trackingEnabled = enabled
        getPageAt(currentPosition)?.onVisibilityChanged(enabled, false)
    }

    override fun getCount(): Int = sections.size + 1

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        if (position == getCreateBoardIndex()) {
            val creator = boardCreator ?: BoardCreator(activity, onBoardSelected).also { boardCreator = it }
            (creator.contentView.parent as? ViewGroup)?.removeView(creator.contentView)
            container.addView(creator.contentView)
            return creator
        }
        val section = sections[position]
        val page = pages.getOrPut(section) {
            val feedView = SectionFeedView(activity, sectionStates, section, "home_carousel", showHeader = false, isTabletLayout = false)
            SectionPage(section, feedView).also { newPage ->
                newPage.onCreate(null)
                model.getSectionViews()[section] = feedView.getUsageTracker()
            }
        }
        restoredState?.let { (restoredPosition, bundle) ->
            if (restoredPosition == position) {
                restorePage(page, bundle)
            }
        }
        (page.view.parent as? ViewGroup)?.removeView(page.view)
        container.addView(page.view)
        page.onVisibilityChanged(trackingEnabled && position == currentPosition, false)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        when (item) {
            is BoardCreator -> container.removeView(item.contentView)
            is SectionPage -> {
                container.removeView(item.view)
                // The page ends with its view, whose detach ended its subscriptions; a board still
                // on Home gets a new page when it comes back, replayed from the item it was scrolled
                // to, or else fetched.
                item.onDestroy()
                pages.remove(item.section)
                model.getSectionViews().remove(item.section)
            }
        }
    }

    override fun isViewFromObject(view: View, item: Any): Boolean = when (item) {
        is BoardCreator -> item.contentView === view
        is SectionPage -> item.view === view
        else -> false
    }

    override fun getItemPosition(item: Any): Int = when (item) {
        is BoardCreator -> POSITION_NONE
        is SectionPage -> sections.indexOf(item.section).takeIf { it >= 0 } ?: POSITION_NONE
        else -> POSITION_NONE
    }

    override fun getTitle(i: Int): String =
        getSectionAt(i)?.let { model.getSectionTitles()[it] ?: it.title } ?: ""

    override fun getSmallImage(i: Int): Image? = getSectionAt(i)?.tocSection?.image

    override fun getLargeImage(i: Int): Image? = getSectionAt(i)?.tocSection?.image

    /** The first board stays first on Home. */
    override fun isPinned(i: Int): Boolean = i == 0 && sections.isNotEmpty()

    override fun isLoading(i: Int): Boolean = getSectionAt(i)?.isUpdating() == true

    private fun restorePage(page: FeedBoard, bundle: Bundle) {
        (page as? SectionPage)?.restoreState(bundle)
        restoredState = null
    }

    /** One board's feed page in the carousel. */
    private inner class SectionPage(override val section: Section, private val feedView: SectionFeedView) : FeedBoard {
        val view: View
            get() = feedView.getContentView()

        private val layoutManager: LinearLayoutManager
            get() = feedView.getLinearLayoutManager()

        override val feedItems: List<FeedItem>
            get() = section.items

        override val isScrolledToTop: Boolean
            get() = layoutManager.findFirstCompletelyVisibleItemPosition() <= 0

        override fun reload() {
            feedView.reload(false)
        }

        override fun saveState(): Bundle = Bundle().apply {
            putParcelable(KEY_LIST_STATE, layoutManager.onSaveInstanceState())
        }

        fun restoreState(bundle: Bundle) {
            @Suppress("DEPRECATION")
            bundle.getParcelable<Parcelable>(KEY_LIST_STATE)?.let { layoutManager.onRestoreInstanceState(it) }
        }

        override fun onBackPressed(): Boolean {
            if (isScrolledToTop) {
                return false
            }
            returnToTopOfFeed()
            return true
        }

        override fun restorePosition(position: Int) {
            // The card the user was reading goes back to the top of the page, where it was.
            layoutManager.scrollToPositionWithOffset(position, 0)
        }

        override fun returnToTopOfFeed(returnToTop: Boolean) {
            val position = layoutManager.findFirstVisibleItemPosition()
            feedView.getFeedRecyclerView().scrollToPosition(0)
            if (returnToTop) {
                showUndoSnackbar(view, position)
            }
        }

        override fun onVisibilityChanged(isVisible: Boolean, isUserAction: Boolean) {
            feedView.onVisibilityChanged(isVisible, isUserAction)
            if (isVisible) {
                feedView.onActivated()
            }
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            feedView.onCreate(savedInstanceState)
        }

        override fun onDestroy() {
            feedView.onDestroy()
        }
    }

    private companion object {
        const val CREATE_BOARD_ID = "create_board"
        const val KEY_LIST_STATE = "list_state"
    }
}
