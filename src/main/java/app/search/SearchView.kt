/*
 * Builds and drives a search screen: typed text is debounced and sent to a typeahead lookup, while
 * Enter or a picked suggestion runs a full-text search whose results are split into tabbed pages.
 * A ViewFlipper switches between four children (suggestions, typeahead, loading, results), and the
 * ViewState indexes must match the order the init block adds them in. Rows for each tab are kept
 * in resultsAdapter.pageItems and are also pushed to that tab's adapter once it exists; resetState
 * clears every tab before a new set of results is shown. Selecting the social,
 * profile/magazine/topic or story tab starts lazy loading of third-party results, further category
 * results or a paged story section. Outcomes are reported through SearchTracker, and recent
 * queries are stored in shared preferences.
 */
package app.search

import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.ViewFlipper
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.R
import app.ext.ColorUtils
import app.ext.DimensionUtils
import app.ext.StringFormatter
import app.ext.getStringOrNull
import app.ext.getThemeAttrData
import app.ext.hideSoftInput
import app.ext.observeOnMainThread
import app.feed.bindTo
import app.feed.items.PostItem
import json.JsonMapper
import json.TypeDescriptor as TypeToken
import app.rx.ActionCallback
import app.rx.SingleCallback
import com.google.android.material.tabs.TabLayout
import com.jakewharton.rxbinding4.widget.textChanges
import flipboard.activities.FlipboardActivity
import flipboard.gui.FLBusyView
import flipboard.gui.FLSearchEditText
import flipboard.gui.section.SectionLinkHandler
import flipboard.model.FeedItem
import flipboard.model.SearchResultCategory
import flipboard.model.SearchResultItem
import flipboard.model.flapresponse.SectionSearchResponse
import flipboard.model.toValidItem
import flipboard.service.AppConfig
import flipboard.service.FlipboardManager
import flipboard.service.GlobalPrefs
import flipboard.service.Section
import flipboard.service.FeedUpdater
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * A non-null onSectionSelected switches the view into picking mode: tapped results are turned into
 * a Section and passed to it instead of being navigated to, and the story category is filled in
 * like any other tab instead of being loaded lazily as a section.
 */
class SearchView(
        private val activity: FlipboardActivity,
        initialQuery: String?,
        showCloseIcon: Boolean,
        private val onSectionSelected: ((Section) -> Unit)?
) {
    /**
     * Set by performSearch when it writes a query into the input, so the next debounced text
     * change is swallowed once instead of starting a typeahead lookup.
     */
    private var skipTextChange = false
    /**
     * Subscription to the story section's events; resetState disposes it so an old section can no
     * longer write into the story tab.
     */
    private var subscription: Disposable? = null
    /**
     * Remote id of the first story result, recorded only outside picking mode; loadStorySection
     * does nothing while it is null.
     */
    private var sectionId: String? = null
    private var section: Section? = null
    /**
     * Largest row count of any category seen in an initial search; loadMoreTabResults pages a tab
     * only while its last index is at most this value. resetState does not lower it.
     */
    private var maxCategorySize = 0
    /**
     * Time the last story load or load-more was requested, used to report how long the load took.
     */
    private var lastSectionLoadTime: Long = 0

    /**
     * Inflated without a parent; the caller is expected to attach contentView itself.
     */
    val contentView: View = LayoutInflater.from(activity).inflate(R.layout.search_view_new, null)
    private val searchInput: FLSearchEditText = contentView.findViewById(R.id.search_view_input)
    private val spinner: ProgressBar = contentView.findViewById(R.id.search_view_spinner)
    private val backButton: ImageButton = contentView.findViewById(R.id.search_view_back_button)
    private val resultViewFlipper: ViewFlipper = contentView.findViewById(R.id.search_view_result_view_flipper)

    /**
     * The suggestions and typeahead lists both run a full search through performSearch, passing
     * the query and where the tap came from.
     */
    private val suggestionsView = SearchSuggestionsView(activity) { query, navFrom -> performSearch(query, navFrom) }
    private val typeaheadView = TypeaheadView(activity) { query, navFrom -> performSearch(query, navFrom) }
    /**
     * Hidden until performSearch shows it; its busy indicator gets the brand color filter.
     */
    private val loadingView: View = LayoutInflater.from(activity).inflate(R.layout.search_loading_view_layout, null).apply {
        findViewById<FLBusyView>(R.id.fl_busy_view).indeterminateDrawable.colorFilter = ColorUtils.getColorFilterRes(activity, R.color.brand_primary)
        visibility = View.GONE
    }

    /**
     * The pager adapter receives member references as callbacks, so taps and scrolls inside result
     * rows come back into this class.
     */
    private val resultsAdapter = SearchPagerAdapter(activity, ::seeMoreSearch, ::seeMoreNavigate, ::seeMoreSocial, ::handleOnItemClicked, ::handleOnSocialMoreItemClicked, ::reachEndOfList)
    private val resultsTabView: View = LayoutInflater.from(activity).inflate(R.layout.search_result_tab_view, null)
    private val searchResultViewPager: ViewPager = resultsTabView.findViewById<ViewPager>(R.id.search_results_view_pager).apply {
        adapter = resultsAdapter
    }

    private var navSource = ""
    /**
     * The trimmed input text at the moment a search starts; it is sent to tracking as the context
     * of later events in the same search.
     */
    private var searchQuery = ""
    /**
     * Maps a social subcategory title to all of its rows, so seeMoreSocial can later append the
     * rows beyond the first three.
     */
    private var categoryItems = mutableMapOf<String, List<ResultRow>>()
    private var searchStartTime: Long = System.currentTimeMillis()
    /**
     * True while the social tab still needs fetching; set false after a successful fetch and true
     * again on error or reset.
     */
    private var needsResults = true
    /**
     * Gate that lets the story section load only once per search; it reopens after an error that
     * produced no stories, or on reset.
     */
    private var canLoadSection = true
    /**
     * Last term handled by typeahead or search. A debounced term equal to it is dropped, and a
     * typeahead response for any other term is ignored.
     */
    private var typeaheadQuery = ""

    private fun getInputText(): String {
        return searchInput.text.toString()
    }

    private fun showErrorMessage() {
        this.activity.feedbackHelper.showError(activity.resources.getString(R.string.search_error_text))
    }

    /**
     * Assigns the displayed child only when it differs from the current one.
     */
    private fun setViewState(searchState: ViewState) {
        if (resultViewFlipper.displayedChild != searchState.index)
            resultViewFlipper.displayedChild = searchState.index
    }

    /**
     * Each index is a position in resultViewFlipper, set by the order of the addView calls in
     * init.
     */
    private enum class ViewState(val index: Int) {
        SUGGESTIONS(0),
        TYPEAHEAD(1),
        LOADING(2),
        SEARCH_RESULTS(3)
    }

    /**
     * The tab adapter's appendItems returns the new full list, which is stored back so pageItems
     * matches what is shown; if the tab has no adapter yet, neither changes.
     */
    private fun appendItems(items: List<ResultRow>, position: Int, itemPosition: Int) {
        val adapter = resultsAdapter.adapterAt(position)
        if (adapter != null) {
            resultsAdapter.pageItems[position] = adapter.appendItems(items, itemPosition)
        }
    }

    /**
     * Unlike appendItems, pageItems is written even when the tab has no adapter yet.
     */
    private fun updateTabItems(position: Int, rows: List<ResultRow>) {
        resultsAdapter.pageItems[position] = rows
        val adapter = resultsAdapter.adapterAt(position)
        if (adapter != null) {
            adapter.setItems(rows)
        }
    }

    private fun showSearchResults(query: String, navFrom: String, startTime: Long, source: String, results: List<SearchResultCategory>?) {
        when {
            query.contains("@") -> searchResultViewPager.setCurrentItem(resultsAdapter.tabIndex("profile"), true)
            query.contains("#") -> searchResultViewPager.setCurrentItem(resultsAdapter.tabIndex("topic"), true)
            else -> searchResultViewPager.setCurrentItem(0, true)
        }
        // Each pager child is cast to RecyclerView and scrolled back to its top for the new
        // results.
        for (i in 0 until searchResultViewPager.childCount) {
            val recyclerView = searchResultViewPager.getChildAt(i) as RecyclerView
            recyclerView.scrollToPosition(0)
        }
        // Clears the previous pages and story subscription before any new rows are written.
        resetState()
        val tabItems = mutableListOf<ResultRow>()
        var numItems = 0
        var numCats = 0
        var largestEntity: SearchResultItem? = null
        // With null or empty results every tab keeps the single EmptyRow set by resetState, and
        // the search is still tracked with zero counts.
        if (results != null && !results.isEmpty()) {
            // The story category is dropped entirely when the config disables story search.
            val filteredResults = if (!AppConfig.getInstance().enableStorySearch) {
                results.filterNot{it.category == "story"}
            } else {
                results
            }

            for (category in filteredResults) {
                // The first item of the top_result category is held back to be placed at the head
                // of its own category; numCats is only ever set here, so tracking reports 1 or 0
                // categories.
                if (category.category == "top_result") {
                    largestEntity = category.searchResultItems.firstOrNull()
                    numCats = 1
                }
                val items = buildCategoryItems(category)

                // The top result is shown at the head of the category it belongs to
                if (largestEntity != null && SearchTracker.feedTypeTabCategories[largestEntity.feedType] == category.category) {
                    // Cleared after insertion so the top result is placed in one category only.
                    items.add(0, largestEntity.toResultRow())
                    largestEntity = null
                }
                // For each non-empty category, tab 0 gets a header, the rows and a more row, while
                // a category that has its own tab also gets the rows alone.
                if (items.isNotEmpty()) {
                    maxCategorySize = maxCategorySize.coerceAtLeast(items.size)
                    val tabIndex = resultsAdapter.tabIndex(category.category)
                    // A category with its own tab gets a CategoryMoreRow on tab 0; any other gets
                    // a MoreRow that also carries the moreResult token.
                    val fromCategory = tabIndex != -1
                    tabItems.add(HeaderRow(category.categoryTitle, noLeftPadding = false))
                    tabItems.addAll(items)
                    numItems += items.size
                    if (category.moreResult != null) {
                        if (fromCategory)
                            tabItems.add(CategoryMoreRow(category.category, category.categoryTitle))
                        else
                            tabItems.add(MoreRow(category.category, category.categoryTitle, category.moreResult))
                        // Counts the rows shown, including the more row: a category with 4 items
                        // and a moreResult adds 5.
                        numItems++
                    }
                    if (fromCategory) {
                        // Outside picking mode the story tab is not filled here; the first
                        // result's remoteid is kept so loadStorySection can load the section when
                        // the tab is chosen.
                        if (onSectionSelected == null && category.category == SearchResultItem.FEED_TYPE_STORY) {
                            sectionId = category.searchResultItems[0].remoteid.toString()
                        } else {
                            if (category.moreResult != null)
                                // tabItems already copied the rows above, so this MoreRow is added
                                // only to the category's own tab.
                                items.add(MoreRow(category.category, category.categoryTitle, category.moreResult))
                            updateTabItems(tabIndex, items)
                        }
                    }
                }
            }
            // A top result whose category never came up in the loop becomes the only row of its
            // tab, provided that tab exists.
            if (largestEntity != null ) {
                val tabCategory = SearchTracker.feedTypeTabCategories[largestEntity.feedType]
                if (tabCategory != null) {
                    val largestTabIndex = resultsAdapter.tabIndex(tabCategory)
                    if (largestTabIndex != -1) {
                        updateTabItems(largestTabIndex, listOf(largestEntity.toResultRow()))
                    }
                }
            }

            // Tab 0 gets the combined list of every category, written last.
            updateTabItems(0, tabItems)
        }
        resultsAdapter.notifyDataSetChanged()
        // startTime here carries the elapsed duration computed by performSearch; the caller's
        // searchQuery arrives as navFrom and its navFrom as source.
        SearchTracker.trackResults(query, navFrom, numItems, "initial_search", numCats, source, startTime, 1)
    }

    /**
     * Runs when a profile, magazine or topic tab is selected. If the last row is a MoreRow and the
     * tab is not longer than the largest category, the next batch is fetched at that row's index.
     * Example: 5 result rows plus a MoreRow give lastIndex 5; with maxCategorySize 5 the fetch
     * runs, and once appends push lastIndex past 5 it stops. An empty page has no last row and
     * does nothing.
     */
    private fun loadMoreTabResults(tabIndex: Int) {
        val lastRow = resultsAdapter.pageItems[tabIndex].lastOrNull()
        val lastIndex = resultsAdapter.pageItems[tabIndex].lastIndex
        if (lastRow is MoreRow && lastIndex <= maxCategorySize) {
            seeMoreSearch(lastRow.category, lastRow.moreResult, lastIndex)
        }
    }

    /**
     * Loads the story section for the first story result once per search; canLoadSection is closed
     * before anything else, so selecting the tab again during the load starts nothing new.
     */
    private fun loadStorySection(position: Int) {
        val sectionId = this.sectionId
        if (canLoadSection && sectionId != null) {
            canLoadSection = false
            val section = FlipboardManager.instance.sectionManager.findOrCreateSection(sectionId, SearchResultItem.FEED_TYPE_STORY, null, null, null, true)!!
            this.section = section
            // The LoadingRow placeholder also tells the Finished handler that this is the first
            // page.
            updateTabItems(position, listOf(LoadingRow()))
            // Holds the stories of one load; each Loading event clears it, so a Finished event
            // sees only the items of its own load.
            val storyItems = ArrayList<PostItem<FeedItem>>()
            subscription = section.eventBus.events()
                    .bindTo(searchResultViewPager)
                    .filter {
                        it is Section.SectionEvent.Loading
                                || it is Section.SectionEvent.Item
                                || it is Section.SectionEvent.Finished
                                || it is Section.SectionEvent.Error
                    }
                    .observeOnMainThread()
                    .subscribe { event ->
                        when (event) {
                            is Section.SectionEvent.Loading -> storyItems.clear()
                            is Section.SectionEvent.Item -> {
                                val validItem = event.item.toValidItem()
                                // Only items that convert to a PostItem are kept as stories.
                                if (validItem is PostItem<FeedItem>) {
                                    storyItems.add(validItem)
                                }
                            }
                            is Section.SectionEvent.Finished, is Section.SectionEvent.Error -> {
                                // EmptyRow appears only when the first page brought nothing. When
                                // a later page brings nothing, rows is empty, so the stories
                                // already listed stay and the LoadMoreRow is simply dropped.
                                val rows: List<ResultRow> = if (resultsAdapter.pageItems[position].getOrNull(0) is LoadingRow && storyItems.isEmpty()) {
                                    listOf(EmptyRow())
                                } else {
                                    storyItems.map { SectionArticleRow(section, it) }
                                }
                                // The rows go after the stories already listed, in place of the
                                // LoadingRow and LoadMoreRow placeholders wherever they sit.
                                updateTabItems(position, resultsAdapter.pageItems[position].filterIsInstance<SectionArticleRow>() + rows)
                                val isError = event is Section.SectionEvent.Error
                                // The gate reopens only when an error arrives with no stories, so
                                // selecting the tab again retries. A success keeps it closed, and
                                // further pages come through reachEndOfList.
                                canLoadSection = isError && storyItems.isEmpty()
                                // isLoadMore separates pages requested by reachEndOfList from the
                                // first load when tracking.
                                val loadType = if (event.isLoadMore) "more_article_request" else "article_search"
                                SearchTracker.trackResults(getInputText(), searchQuery, storyItems.size, loadType, 0, "main_search", System.currentTimeMillis() - lastSectionLoadTime, if (isError) 0 else 1)
                            }
                            else -> {}
                        }
                    }
            // The subscription is already in place when the update is requested, so events the
            // update posts can reach it.
            FeedUpdater.updateSection(section, false, false)
            lastSectionLoadTime = System.currentTimeMillis()
        }
    }

    /**
     * Called from init and at the start of each showSearchResults. It drops the story section,
     * reopens the social and story loads and sets every tab to a single EmptyRow; categoryItems
     * and maxCategorySize are left as they are.
     */
    private fun resetState() {
        subscription?.dispose()
        subscription = null
        sectionId = null
        section = null
        needsResults = true
        canLoadSection = true
        repeat(resultsAdapter.count) {
            val emptyRows = listOf(EmptyRow())
            resultsAdapter.pageItems[it] = emptyRows
            resultsAdapter.adapterAt(it)?.setItems(emptyRows)
        }
    }

    /**
     * typeaheadQuery is set before the empty check, so even an empty query counts as handled for
     * the debounced watcher; an empty query only hides the keyboard.
     */
    private fun performSearch(query: String, navFrom: String) {
        searchInput.hideSoftInput()
        typeaheadQuery = query
        if (query.isEmpty())
            return
        val startTime = System.currentTimeMillis()
        searchStartTime = startTime
        // Read before setText replaces the input, so it records what was typed: typing "cat" and
        // picking "cats" leaves searchQuery as "cat".
        searchQuery = getInputText().trim()
        // Keep the input in sync without triggering another typeahead lookup
        if (query.lowercase(Locale.getDefault()) != getInputText().trim().lowercase(Locale.getDefault())) {
            skipTextChange = true
            searchInput.setText(query)
        }
        setViewState(ViewState.LOADING)
        loadingView.visibility = View.VISIBLE
        FlipboardManager.instance.service.fullTextSearch(query)
            .observeOnMainThread()
            .doOnNext { results ->
                showSearchResults(query, searchQuery, System.currentTimeMillis() - startTime, navFrom, results)
                setViewState(ViewState.SEARCH_RESULTS)
            }
            .doOnError {
                showErrorMessage()
                SearchTracker.trackResults(query, searchQuery, 0, "initial_search", 0, navFrom, System.currentTimeMillis() - startTime, 0)
            }
            .doOnTerminate {
                loadingView.visibility = View.GONE
                if (resultViewFlipper.displayedChild == ViewState.LOADING.index)
                    setViewState(ViewState.SUGGESTIONS)
            }
            .subscribe(ActionCallback())
        // The query is saved as soon as the request starts, whether or not it later succeeds.
        saveRecentSearch(query)
    }

    /**
     * Keeps recent queries as a JSON list of lowercase strings, newest first. A repeated query
     * moves to the front, and a full list of five loses its last entry. Example:
     * ["a","b","c","d","e"] plus "F" gives ["f","a","b","c","d"]; plus "c" gives
     * ["c","a","b","d","e"].
     */
    private fun saveRecentSearch(query: String) {
        val lowercaseQuery = query.lowercase(Locale.getDefault())
        val recentSearchJson = GlobalPrefs.getGlobalSharedPrefs().getStringOrNull("recent_search_suggestions")
        val typeDescriptor = TypeToken<String>()
        val recentSearches: MutableList<String> = if (recentSearchJson != null && !recentSearchJson.isBlank()) {
            JsonMapper.listFromJson(recentSearchJson, typeDescriptor)
        } else {
            ArrayList()
        }
        // At most five recent searches are kept, newest first
        if (recentSearches.isNotEmpty()) {
            if (recentSearches.contains(lowercaseQuery)) {
                recentSearches.remove(lowercaseQuery)
            } else if (recentSearches.size == 5) {
                recentSearches.removeAt(4)
            }
        }
        recentSearches.add(0, lowercaseQuery)
        GlobalPrefs.getGlobalSharedPrefs().edit().putString("recent_search_suggestions", JsonMapper.toJson(recentSearches)).apply()
        // Announces the new list on the SearchTracker event bus.
        SearchTracker.eventBus.post(SearchTracker.SearchEvent.RecentSearchesUpdated())
    }

    /**
     * Fetches third-party results for the trimmed input only while needsResults is set, showing a
     * LoadingRow until the response arrives.
     */
    private fun loadSocialSearch(position: Int) {
        val query = searchInput.text?.trim()?.toString()
        if (query != null && needsResults) {
            updateTabItems(position, listOf(LoadingRow()))
            val startTime = System.currentTimeMillis()
            FlipboardManager.instance.service.thirdPartySearch(query)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess { results ->
                    categoryItems.clear()
                    val tabItems = ArrayList<ResultRow>()
                    // Drops results from the excluded service and those without a title. Sorting
                    // by categoryListWeight before groupBy makes the groups keep first-seen order,
                    // so groups are listed by their highest weight.
                    val grouped = results
                            .filter { it.service != "flipboard" && !it.title.isNullOrEmpty() }
                            .sortedByDescending { it.categoryListWeight }
                            .groupBy { it.categoryList }
                    var numItems = 0
                    for ((categoryList, categoryResults) in grouped) {
                        tabItems.add(HeaderRow(categoryList, true))
                        // Within a group, subcategories are ordered the same way by categoryWeight
                        // and keyed by categoryTitle, with a null title becoming an empty key.
                        val subcategories = categoryResults
                                .sortedByDescending { it.categoryWeight }
                                .groupBy { it.categoryTitle.orEmpty() }
                                .mapValues { entry -> entry.value.map<SearchResultItem, ResultRow> { ArticleRow(it) } }
                        // When two groups share a subcategory title, the later one replaces the
                        // earlier one in categoryItems.
                        categoryItems.putAll(subcategories)
                        for ((subcategoryTitle, rows) in subcategories) {
                            tabItems.add(HeaderRow(subcategoryTitle, false))
                            // Only the first three results are shown; the rest come with "see more"
                            val shownRows = rows.take(3)
                            tabItems.addAll(shownRows)
                            numItems += shownRows.size
                            // Example: 7 rows show 3 and add a MoreRow whose title is formatted
                            // with 4; its service is taken from the first row.
                            if (rows.size > 3) {
                                val moreTitle = StringFormatter.format(activity.resources.getString(R.string.search_more_results_format), rows.size - 3)
                                val service = (rows.first() as ArticleRow).item.service
                                tabItems.add(MoreRow("social", moreTitle, subcategoryTitle, true, service))
                                numItems++
                            }
                        }
                    }
                    if (tabItems.isEmpty()) {
                        updateTabItems(position, listOf(EmptyRow()))
                    } else {
                        updateTabItems(position, tabItems)
                    }
                    // Only a success stops refetching; the error path leaves needsResults true so
                    // selecting the tab again retries.
                    needsResults = false
                    SearchTracker.trackResults(getInputText(), searchQuery, numItems, "third_party_search", 0, "main_search", System.currentTimeMillis() - startTime, 1)
                }
                .doOnError {
                    showErrorMessage()
                    needsResults = true
                    updateTabItems(position, listOf(EmptyRow()))
                    SearchTracker.trackResults(getInputText(), searchQuery, 0, "third_party_search", 0, "main_search", System.currentTimeMillis() - startTime, 0)
                }
                .doFinally { SearchTracker.eventBus.post(SearchTracker.SearchEvent.SearchFinished()) }
                .subscribe(SingleCallback())
        }
    }

    /**
     * An unknown category falls back to tab 0. The request uses the lowercased trimmed input and
     * the moreResult token. Only the first returned category is used: its rows, plus a new MoreRow
     * when more remain, go to the adapter's appendItems with position, the index of the row that
     * asked.
     */
    private fun seeMoreSearch(category: String, moreResult: String, position: Int) {
        val tabIndex = resultsAdapter.tabIndex(category).run {
            if (this == -1) 0 else this
        }
        val startTime = System.currentTimeMillis()
        FlipboardManager.instance.service.searchSectionsSeeMore(getInputText().trim().lowercase(Locale.getDefault()), moreResult)
                .observeOnMainThread()
                .doOnNext { categoryResultModels ->
                    if (categoryResultModels.isNotEmpty()) {
                        val categoryResultModel = categoryResultModels[0]
                        val categoryItems = buildCategoryItems(categoryResultModel)
                        if (categoryResultModel.moreResult != null)
                            categoryItems.add(MoreRow(categoryResultModel.category, categoryResultModel.categoryTitle, categoryResultModel.moreResult))
                        appendItems(categoryItems, tabIndex, position)
                    }
                    // The count reported is the size of the first category only, or 0 when none
                    // came back.
                    val resultCount = categoryResultModels.firstOrNull()?.searchResultItems?.size ?: 0
                    SearchTracker.trackResults(getInputText(), searchQuery, resultCount, "more_results", 0, "main_search", System.currentTimeMillis() - startTime, 1)
                }
                .doOnError {
                    showErrorMessage()
                    SearchTracker.trackResults(getInputText(), searchQuery, 0, "more_results", 0, "main_search", System.currentTimeMillis() - startTime, 0)
                }
                .subscribe(ActionCallback())
    }

    /**
     * Skips items that are null or have an empty title; a null item has a null title, so
     * toResultRow never sees one. The list is mutable so callers can insert the top result or
     * append a MoreRow.
     */
    private fun buildCategoryItems(category: SearchResultCategory): MutableList<ResultRow> {
        val items = ArrayList<ResultRow>()

            items.addAll(category.searchResultItems
                    .filterNot{ it?.title.isNullOrEmpty() }
                    .map { it.toResultRow() })

        return items
    }

    /**
     * Topics and magazines get their own row types; every other feed type becomes an ArticleRow.
     */
    private fun SearchResultItem.toResultRow() = when (feedType) {
        SearchResultItem.FEED_TYPE_TOPIC -> TopicRow(this)
        SearchResultItem.FEED_TYPE_MAGAZINE -> MagazineRow(this)
        else -> ArticleRow(this)
    }

    /**
     * Outside picking mode, a keyword-search item only switches to the story tab. Otherwise the
     * item is handed over as a Section or opened through SectionLinkHandler, and the open is
     * tracked.
     */
    private fun openResultItem(withinCategoryIndex: Int, item: SearchResultItem) {

        if (onSectionSelected == null && item.feedType == SearchResultItem.FEED_TYPE_KEYWORD_SEARCH) {
            searchResultViewPager.setCurrentItem(resultsAdapter.tabIndex("story"), true)
            return
        }
        if (onSectionSelected != null) {
            val sect = FlipboardManager.instance.sectionManager.findOrCreateSection(item.remoteid.toString(), item.feedType, item.title, item.service, item.imageURL, false)!!
            onSectionSelected.invoke(sect)
        } else {
            SectionLinkHandler.fromItem(item).navigate(activity, "main_search")
        }
        val currentItem = searchResultViewPager.currentItem
        val tabName = resultsAdapter.getPageTitle(currentItem).toString()
        val loadTime = (System.currentTimeMillis() - searchStartTime)
        // Tab 0 starts with a HeaderRow, so index 1 there is its first result and is flagged as
        // such; a tab titled "Top" is reported as "top_tab".
        SearchTracker.trackItemOpen(this.getInputText(), searchQuery, withinCategoryIndex, item, currentItem == 0 && withinCategoryIndex == 1, "${tabName.lowercase(Locale.getDefault())}_tab", loadTime)
    }

    private fun trackSocialMore(query: String) {
        // The tracked action is the given value prefixed with "more_".
        SearchTracker.trackSocialMore(getInputText(), searchQuery, "more_$query")
    }

    private  fun seeMoreNavigate(query: String) {
        // Switches to the tab named by query; a name with no tab is ignored.
        val index = resultsAdapter.tabIndex(query)
        if (index != -1) {
            searchResultViewPager.currentItem = index
        }
    }

    /**
     * Works once per subcategory: the entry is removed before appending, so a second tap finds
     * nothing. tabIndex is passed on as the row position for appendItems. Example: 7 rows append
     * the last 4 to the social tab.
     */
    private fun seeMoreSocial(query: String, tabIndex: Int) {
        val socialItems: List<ResultRow> = categoryItems[query] ?: return
        categoryItems.remove(query)
        val countLeft = socialItems.size - 3
        if (countLeft > 0)
            appendItems(socialItems.takeLast(countLeft), resultsAdapter.tabIndex("social"), tabIndex)
    }

    private fun handleOnItemClicked(tabIndex: Int, item: SearchResultItem ) = openResultItem(tabIndex, item)

    private fun handleOnSocialMoreItemClicked(moreType: String) = trackSocialMore(moreType)

    /**
     * Pages the story section only while the story tab is showing, no load is running and the
     * section has a next page. A LoadMoreRow marks where the new stories go.
     */
    private fun reachEndOfList() {
        val section = this.section
        if (section != null) {
            val storyTabIndex = resultsAdapter.tabIndex("story")
            if (searchResultViewPager.currentItem == storyTabIndex && !section.isUpdating() && !section.isEof()) {
                val adapter = resultsAdapter.adapterAt(storyTabIndex)
                if (adapter != null) {
                    // The LoadMoreRow placeholder is later dropped by the story subscription,
                    // which keeps only SectionArticleRows when a page finishes.
                    resultsAdapter.pageItems[storyTabIndex] = adapter.loadMore(listOf(LoadMoreRow()))
                }
                FeedUpdater.loadMore(section, false)
                lastSectionLoadTime = System.currentTimeMillis()
            }
        }
    }

    init {
        resultsTabView.findViewById<TabLayout>(R.id.search_results_tabLayout).setupWithViewPager(searchResultViewPager)
        // Fills every tab with an EmptyRow before any page can be selected.
        resetState()
        searchResultViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                // Picks the lazy loader for the selected tab; any other tab name loads nothing,
                // but every selection is tracked as "tap_" plus the lowercased title.
                when (resultsAdapter.tabName(position)) {
                    "social" -> loadSocialSearch(position)
                    "profile", "magazine", "topic" -> loadMoreTabResults(position)
                    "story" -> loadStorySection(position)
                }
                val tabTitle = resultsAdapter.getPageTitle(position).toString()
                SearchTracker.trackSocialMore(getInputText(), searchQuery, "tap_" + tabTitle.lowercase(Locale.getDefault()))
            }

            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        })
        spinner.indeterminateDrawable.colorFilter = ColorUtils.getColorFilterRes(activity, R.color.brand_primary)
        backButton.run {
            setColorFilter(ColorUtils.getColorFilter(activity.getThemeAttrData(R.attr.brandPrimary)))
            if (showCloseIcon) {
                setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.close_button))
            }
            // The back or close button finishes the whole activity.
            setOnClickListener{ activity.finish() }
        }
        searchInput.requestFocus()
        DimensionUtils.showSoftInput(activity, searchInput, 0)
        // The order of these views sets the flipper indexes that ViewState relies on.
        resultViewFlipper.run {
            addView(suggestionsView.recyclerView)
            addView(typeaheadView.recyclerView)
            addView(loadingView)
            addView(resultsTabView)
        }
        setViewState(ViewState.SUGGESTIONS)
        // Waits 250 ms after typing stops. flatMap does not cancel older requests, so the
        // typeaheadQuery check in doOnNext is what drops stale responses: after typing "ca" then
        // "cat", a late "ca" response is ignored.
        searchInput.textChanges().debounce(250, TimeUnit.MILLISECONDS)
                .observeOnMainThread()
                .flatMap filter@{ key ->
                    val term = key.toString().trim()
                    when {
                        // Consumes one emission caused by performSearch writing the query into the
                        // input.
                        skipTextChange -> {
                            skipTextChange = false
                            return@filter Observable.empty<SectionSearchResponse>()
                        }
                        // Drops a term equal to the last one handled, such as the query
                        // performSearch just wrote, or an edit that only adds surrounding spaces.
                        typeaheadQuery == term -> return@filter Observable.empty<SectionSearchResponse>()
                        else -> {
                            typeaheadQuery = term
                            if (term.isNotEmpty()) {
                                // Per-request flag; it stays true when the request ends without a
                                // response.
                                var needUpdateTypeaheadResults = true
                                spinner.visibility = View.VISIBLE
                                return@filter FlipboardManager.instance.service.typeaheadSearch(term, "autosuggest")
                                        .observeOnMainThread()
                                        .doOnNext { response ->
                                            if (typeaheadQuery == term) {
                                                SearchTracker.eventBus.post(SearchTracker.SearchEvent.TypeaheadResults(response.searchResultItems, term))
                                                setViewState(ViewState.TYPEAHEAD)
                                            }
                                            needUpdateTypeaheadResults = false
                                        }
                                        .doOnTerminate {
                                            // No response arrived, so show an empty typeahead list
                                            if (needUpdateTypeaheadResults && typeaheadQuery == term) {
                                                SearchTracker.eventBus.post(SearchTracker.SearchEvent.TypeaheadResults(emptyList(), term))
                                                setViewState(ViewState.TYPEAHEAD)
                                            }
                                            spinner.visibility = View.GONE
                                        }
                                        .onErrorComplete()
                            } else {
                                // Clearing the input returns to the suggestions list.
                                setViewState(ViewState.SUGGESTIONS)
                                return@filter Observable.empty<SectionSearchResponse>()
                            }
                        }
                    }
                }
                .subscribe(ActionCallback())
        searchInput.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
                // Enter runs a search on key-down only; returning false leaves the key event
                // unconsumed.
                if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    performSearch(getInputText().trim(), "main_search")
                }
                return false
            }
        })
        SearchTracker.register()
        // A non-empty initial query runs a search right away; performSearch writes it into the
        // input with skipTextChange set, so no typeahead lookup follows.
        if (initialQuery != null && initialQuery.isNotEmpty()) {
            searchQuery = initialQuery
            performSearch(initialQuery.trim(), "main_search")
        }
    }
}
