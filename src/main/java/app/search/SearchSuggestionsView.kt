/*
 * Shows search suggestions in a list: recent searches stored as JSON in global prefs come first,
 * followed by trending suggestions gathered once at construction. loadSuggestions rebuilds the
 * whole list on creation and again whenever the tracker posts RecentSearchesUpdated, with the
 * subscription tied to the RecyclerView through bindTo. Tapping a suggestion passes its text and a
 * recent or trending tag to onSearch. The clear action on the recent header empties the stored
 * history.
 */
package app.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.R
import flipboard.activities.FlipboardActivity
import flipboard.model.SuggestedSearchItem
import flipboard.service.FlipboardManager
import flipboard.service.GlobalPrefs
import json.TypeDescriptor
import json.listFromJson
import app.feed.bindTo
import app.ext.getStringOrNull

class SearchSuggestionsView(private val activity: FlipboardActivity, private val onSearch: ((String, String) -> Unit)?) {
    private val adapter = SuggestionAdapter()
    /**
     * Holds the trending header and its items, built once in init and appended after the recent
     * section on every reload.
     */
    private val defaultItems = mutableListOf<SuggestedSearchItem>()
    val recyclerView: RecyclerView

    init {
        recyclerView = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            adapter = this@SearchSuggestionsView.adapter
        }

        // Empty strings are dropped so they make no blank rows and cannot produce a trending
        // header with nothing under it.
        val defaultTrendingSuggestions = FlipboardManager.instance.trendingSearchSuggestions.filter { it.isNotEmpty() }
        if (defaultTrendingSuggestions.isNotEmpty()) {
            defaultItems += SuggestedSearchItem(activity.resources.getString(R.string.trending_searches), true, SuggestedSearchItem.TYPE_TRENDING)
            defaultItems += defaultTrendingSuggestions.map { SuggestedSearchItem(it, false, SuggestedSearchItem.TYPE_TRENDING) }
        }

        loadSuggestions()

        // Reloads on each recent-searches update so that searches made elsewhere show up here.
        SearchTracker.eventBus.events()
                .bindTo(recyclerView)
                .filter { it is SearchTracker.SearchEvent.RecentSearchesUpdated }
                .doOnNext { loadSuggestions() }
                .subscribe()
    }

    private fun loadSuggestions() {
        val suggestedSearchItems = mutableListOf<SuggestedSearchItem>()
        val recentSearchesString = GlobalPrefs.getGlobalSharedPrefs().getStringOrNull("recent_search_suggestions")

        // A missing or blank pref, as clearHistory writes it, skips parsing, so no recent section
        // is shown.
        if (recentSearchesString != null && !recentSearchesString.isBlank()) {
            val suggestionList: List<String> = listFromJson(recentSearchesString, TypeDescriptor<List<String>>())

            if (suggestionList.isNotEmpty()) {
                suggestedSearchItems += SuggestedSearchItem(activity.resources.getString(R.string.recent_searches), true, SuggestedSearchItem.TYPE_RECENT)
                suggestedSearchItems += suggestionList.map { SuggestedSearchItem(it, false, SuggestedSearchItem.TYPE_RECENT) }
            }
        }

        // Trending items always follow the recent ones, so recent entries form a leading block of
        // the list.
        suggestedSearchItems += defaultItems

        adapter.items = suggestedSearchItems
        adapter.notifyDataSetChanged()
    }


    fun clearHistory() {
        GlobalPrefs.getGlobalSharedPrefs().edit().putString("recent_search_suggestions", "").apply()
        // Counts the leading rows to remove, the recent header plus its items. Example: header,
        // "a", "b", then trending rows gives a last recent index of 2, so 3 rows go. With no
        // recent rows, indexOfLast gives -1 and nothing is removed.
        val recentSearchItemIndex = adapter.items.indexOfLast { it.type == SuggestedSearchItem.TYPE_RECENT } + 1
        adapter.items = defaultItems
        adapter.notifyItemRangeRemoved(0, recentSearchItemIndex)
        SearchTracker.logAction(null, null, "clear_search_history")
    }

    private inner class SuggestionAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var items: List<SuggestedSearchItem> = emptyList()

        /**
         * Headers use view type 0 and suggestions use 1; onCreateViewHolder relies on the same
         * mapping.
         */
        override fun getItemViewType(position: Int) = if (items[position].isHeaderTitle) 0 else 1

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == 1) {
                SuggestionViewHolder(parent)
            } else {
                HeaderViewHolder(parent)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is HeaderViewHolder) {
                holder.bind(items[position].itemText)
            } else if (holder is SuggestionViewHolder) {
                holder.bind(items[position])
            }
        }

        private inner class SuggestionViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.search_suggestion_item, parent, false)) {
            private val textView = itemView.findViewById(R.id.search_suggested_item_text_view) as TextView
            /**
             * Set on each bind; while it is still null, a click does nothing.
             */
            private var searchType: String? = null

            init {
                itemView.setOnClickListener {
                    searchType?.let {
                        onSearch?.invoke(textView.text.toString(), it)
                    }
                }
            }

            fun bind(suggestedSearchItem: SuggestedSearchItem) {
                textView.text = suggestedSearchItem.itemText
                searchType = if (suggestedSearchItem.type == SuggestedSearchItem.TYPE_RECENT) {
                    "recent_search"
                } else {
                    "trending_search"
                }
            }
        }

        private inner class HeaderViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.search_suggestion_header, parent, false)) {
            private val titleView = itemView.findViewById(R.id.search_suggested_header_title_text) as TextView
            private val clearView = itemView.findViewById(R.id.search_suggested_header_clear_text) as TextView

            init {
                // Every header's clear view calls clearHistory, but bind hides it on all headers
                // except the recent one.
                clearView.setOnClickListener { clearHistory() }
            }

            fun bind(title: String) {
                titleView.text = title
                // Only the recent searches header can be cleared
                clearView.visibility = if (title == activity.resources.getString(R.string.recent_searches)) View.VISIBLE else View.GONE
            }
        }

    }
}
