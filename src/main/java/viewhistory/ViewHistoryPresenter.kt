/*
 * Shows a section's viewing history as a paged, searchable list, with a search header stacked
 * above an empty-state container. Text typed in the header goes through handleSearch into
 * queryFlow, and each new query replaces the Pager so the list reloads from the history DAO. Pages
 * are cached in the model's scope, collected in the activity's scope and handed to the adapter,
 * whose load state drives the refresh spinner and the empty view.
 */
package viewhistory

import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.paging.LoadState
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import core.R
import app.feed.SectionActions
import app.feed.bindToView
import flipboard.activities.FlipboardActivity
import flipboard.gui.ActivePageRecyclerViewWrapper
import flipboard.gui.EmptyStateContainerView
import flipboard.gui.board.SectionPagePresenter
import flipboard.gui.section.SectionViewUsageTracker
import flipboard.history.ViewHistoryDatabase
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch
import app.ext.ActivityTracker
import app.ext.getDrawableCompat
import app.ext.getThemeAttrData

class ViewHistoryPresenter(activity: FlipboardActivity, section: Section, model: HomeCarouselState, navFrom: String) :
    SectionPagePresenter(section, model, navFrom) {

    /**
     * This one database handle is passed to the clear-history dialog and to every paging source.
     */
    private val historyDatabase = ViewHistoryDatabase.instance
    private val searchHeader = SearchActionBar(activity).apply {
        titleView.text = section.title
        onClickBack = { activity.finish() }
        clearButton.setOnClickListener {
            // When the dialog's callback runs, the empty state is shown directly, without
            // reloading the pager.
            ViewHistoryHelper.showClearHistoryDialog(it.context, historyDatabase) { pageContainer.showEmptyState(true) }
        }
        searchTextChangedCallback = ::handleSearch
        searchModeToggled = ::searchModeToggled
    }
    private val pageContainer = EmptyStateContainerView(activity)
    /**
     * The swipe layout of this wrapper serves only as the loading spinner.
     */
    private val pageWrapper: ActivePageRecyclerViewWrapper = pageContainer.activePageRecyclerViewWrapper

    override val rootView: LinearLayout = LinearLayout(activity).apply {
        setBackgroundColor(activity.getThemeAttrData(R.attr.backgroundDefault))
        orientation = LinearLayout.VERTICAL
        addView(searchHeader, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        addView(pageContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
    private val itemFilter = HistoryEntityHolder()
    /**
     * Kotlin initializes properties in declaration order, so this must follow rootView, which it
     * takes as contentView.
     */
    private val sectionActions = SectionActions(
        activity = activity,
        sourceSection = null,
        section = section,
        onSubsectionClick = null,
        sectionStates = model,
        feedItem = null,
        contentView = rootView,
        onDismiss = null,
        navContext = "layout",
        listener = null
    )
    private val dividerDecoration =
        DividerItemDecoration(activity, DividerItemDecoration.VERTICAL).apply { setDrawable(activity.getDrawableCompat(R.drawable.list_divider)) }
    override val layoutManager: LinearLayoutManager = LinearLayoutManager(activity)
    /**
     * Reads the adapter's current snapshot, so only the pages loaded so far are listed; as a
     * getter, it can refer to adapter even though adapter is declared later.
     */
    override val items: List<FeedItem>
        get() = adapter.snapshot().items.map { it.validItem.payload }
    override val feedState = SectionViewUsageTracker(true, false)
    private val adapter = CarouselAdapter(sectionActions, layoutManager, section)
    /**
     * Declared after layoutManager and adapter because the apply block reads both while
     * initializing.
     */
    override val recyclerView: RecyclerView = pageWrapper.recyclerView.apply {
        layoutManager = this@ViewHistoryPresenter.layoutManager
        adapter = this@ViewHistoryPresenter.adapter
        addItemDecoration(dividerDecoration)
    }
    private var currentQuery = ""
    /**
     * Starts at null; each new value builds a fresh paging source for that query.
     */
    private val queryFlow = MutableStateFlow<String?>(null)
    /**
     * flatMapLatest drops the pager for the previous query as soon as a new one arrives, so
     * results from an old search never reach the adapter; cachedIn keeps loaded pages in the
     * model's viewModelScope.
     */
    private val pagingFlow = queryFlow.flatMapLatest { query ->
        Pager(PagingConfig(pageSize = 10)) { ViewHistoryPagingSource(historyDatabase.viewHistoryDao, query) }.flow
    }.cachedIn(model.viewModelScope)
    val isSearchActive
        get() = searchHeader.dismissSearch()

    init {
        // Pull-to-refresh is turned off; isRefreshing is set only from code.
        pageWrapper.swipeRefreshLayout.isEnabled = false
        activity.lifecycleScope.launch {
            pagingFlow.collect {
                adapter.submitData(it)
            }
        }
        adapter.addLoadStateListener {
            // While the refresh is loading, the spinner shows; for any other state, Error
            // included, it hides, and the empty state appears when no items are loaded, e.g. when
            // a query matches nothing.
            if (it.refresh is LoadState.Loading) {
                pageWrapper.swipeRefreshLayout.isRefreshing = true
            } else {
                pageWrapper.swipeRefreshLayout.isRefreshing = false
                pageContainer.showEmptyState(adapter.snapshot().items.isEmpty())
            }
        }
    }

    override fun updateSectionItems() {
        val loadedItems = adapter.snapshot().items
        // Reports the payloads of every page loaded so far to this section's tracker, if one is
        // registered.
        usageContext.sectionTrackers[section]?.onItemsLoaded(
            loadedItems.map { it.validItem.payload },
            section,
            usageContext.sessionData
        )
        // Once itemFilter.entity is among the loaded items, the tracker is told the end was
        // reached.
        if (loadedItems.contains(itemFilter.entity)) {
            usageContext.sectionTrackers[section]?.setReachedEnd(true)
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        pageWrapper.initialize()
        // null becomes "", which equals the starting currentQuery, so no value is pushed here.
        handleSearch(null)
        // Turns the spinner on before the first load state arrives.
        pageWrapper.swipeRefreshLayout.isRefreshing = true
        subscriptions.add(
            ActivityTracker.activityEvents.filter { it is ActivityTracker.ActivityEvent.Stopped }
                .doOnNext {
                    // Runs on each Stopped activity event, but only while this section's tracker
                    // is active.
                    if (usageContext.sectionTrackers[section]?.isActive() == true) {
                        usageContext.sectionTrackers[section]?.onPageResumed(section, navFrom)
                    }
                }
                .bindToView(recyclerView)
                .subscribe()
        )
    }

    /**
     * Updates the query used to filter the history list
     */
    private fun handleSearch(query: String?) {
        val targetQuery = query ?: ""
        // Skipping an unchanged query avoids rebuilding the pager for the same text.
        if (targetQuery != currentQuery) {
            currentQuery = targetQuery
            queryFlow.value = targetQuery
        }
    }

    private fun searchModeToggled(isSearching: Boolean) {
        // Only entering search sets the filter; leaving search leaves it unchanged.
        if (isSearching) feedState.setFilter(UsageEvent.Filter.search_history)
    }
}
