/*
 * Supplies the pages of a tabbed search pager, one RecyclerView per tab backed by a
 * SearchResultAdapter that gets the callbacks passed in here. Callers fill pageItems per tab, and
 * a page takes its rows when it is created. adapterAt reaches the adapter of a page that is
 * currently attached. Tab positions are fixed once from app config, which decides whether a story
 * tab exists.
 */
package app.search

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import app.R
import flipboard.activities.FlipboardActivity
import flipboard.model.SearchResultItem
import flipboard.service.AppConfig
import util.ObjectPool

class SearchPagerAdapter(
        private val activity: FlipboardActivity,
        private val seeMoreSearch: (String, String, Int) -> Unit,
        private val seeMoreNavigate: (String) -> Unit,
        private val seeMoreSocial: (String, Int) -> Unit,
        private val onItemClickedInTab: (Int, SearchResultItem) -> Unit,
        private val onSocialMoreItemClicked: (String) -> Unit,
        private val reachEndOfList: () -> Unit
) : PagerAdapter() {

    /**
     * Holds one row list per tab position, and init fills it with empty lists so any position
     * below TAB_COUNT can be read. Rows set here later reach only pages created afterwards, so
     * live pages have to be updated through adapterAt.
     */
    val pageItems: MutableList<List<ResultRow>> = mutableListOf()
    private var viewPool = ObjectPool<Class<*>>(1, 3)
    /**
     * Holds the adapters of attached pages by position, kept in step by instantiateItem and
     * destroyItem.
     */
    private val adapters = HashMap<Int, SearchResultAdapter>()

    init {
        for (i in 0 until TAB_COUNT) {
            pageItems += emptyList<ResultRow>()
        }
    }

    override fun getCount() = TAB_COUNT

    override fun isViewFromObject(view: View, `object`: Any) = view === `object`

    override fun getPageTitle(position: Int): CharSequence {
        return activity.resources.getString(when (position) {
            STORY_TAB -> R.string.search_tab_curations
            TOPIC_TAB -> R.string.search_tab_topics
            MAGAZINE_TAB -> R.string.search_tab_magazines
            PROFILE_TAB -> R.string.search_tab_people
            SOCIAL_TAB -> R.string.search_tab_mentions
            else -> R.string.search_tab_social
        }).uppercase()
    }

    fun tabIndex(category: String?): Int {
        return when (category) {
            "social" -> SOCIAL_TAB
            "profile" -> PROFILE_TAB
            "magazine" -> MAGAZINE_TAB
            "story" -> STORY_TAB
            "topic" -> TOPIC_TAB
            else -> TAB_INDEX_NONE
        }
    }

    fun tabName(position: Int): String? {
        return when (position) {
            SOCIAL_TAB -> "social"
            PROFILE_TAB -> "profile"
            MAGAZINE_TAB -> "magazine"
            STORY_TAB -> "story"
            TOPIC_TAB -> "topic"
            else -> null
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // A pooled view keeps the adapter it was built with, so only a newly built view gets an
        // adapter carrying this pager's callbacks.
        val view = viewPool.get(RecyclerView::class.java, RecyclerView::class.java)
                ?: RecyclerView(activity).apply {
                    layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                    adapter = SearchResultAdapter(seeMoreSearch, seeMoreNavigate, seeMoreSocial, onItemClickedInTab, onSocialMoreItemClicked, reachEndOfList)
                }
        val tabView = view
        val tabAdapter = tabView.adapter as SearchResultAdapter
        tabAdapter.setItems(pageItems[position])
        // A pooled view may still hold the scroll position of the page it last showed.
        tabView.scrollToPosition(0)
        adapters.put(position, tabAdapter)
        container.addView(tabView)
        return tabView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        adapters.remove(position)
        viewPool.put(RecyclerView::class.java, `object`)
        container.removeView(`object` as View)
    }

    fun adapterAt(pos: Int): SearchResultAdapter? {
        return adapters.get(pos)
    }

    companion object {
        const val PAGE_LIMIT = 8
        private val storySearchEnabled = AppConfig.get().enableStorySearch
        private val TAB_INDEX_NONE = -1
        // Without the story tab every following tab moves down by one
        private val TAB_BASE_INDEX = if (storySearchEnabled) 0 else TAB_INDEX_NONE

        /**
         * Example: with story search on, base is 0, story is 1, topic 2 through social 5, and
         * count 6. With it off, base is -1, topic 1 through social 4, and count 5. Position 0
         * matches no named tab either way, so it gets the social title and tabName returns null
         * for it.
         */
        private val STORY_TAB = if (storySearchEnabled) 1 else TAB_INDEX_NONE
        private val TOPIC_TAB = TAB_BASE_INDEX + 2
        private val MAGAZINE_TAB = TAB_BASE_INDEX + 3
        private val PROFILE_TAB = TAB_BASE_INDEX + 4
        private val SOCIAL_TAB = TAB_BASE_INDEX + 5
        private val TAB_COUNT = TAB_BASE_INDEX + 6
    }
}
