/*
 * Shows typeahead suggestions for the current query in a list. It listens on the main thread for
 * TypeaheadResults events from SearchTracker, bound to the lifetime of the RecyclerView. Each
 * event replaces the whole list with the query itself followed by matching result titles. Tapping
 * any row passes its text to onSearch, tagged as a typeahead search.
 */
package app.search

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.R
import flipboard.activities.FlipboardActivity
import flipboard.gui.bindView
import flipboard.model.SearchResultItem
import app.feed.bindTo
import app.ext.getColorFilter
import app.ext.getThemeAttrData
import app.ext.observeOnMainThread

class TypeaheadView(activity: FlipboardActivity, private val onSearch: ((String, String) -> Unit)?) {
    private val adapter = TypeaheadAdapter()
    val recyclerView = RecyclerView(activity).apply {
        layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        adapter = this@TypeaheadView.adapter
    }

    init {
        SearchTracker.eventBus.events().bindTo(recyclerView)
                .observeOnMainThread()
                .doOnNext {
                    when (it) {
                        is SearchTracker.SearchEvent.TypeaheadResults -> updateResults(it.results, it.query)
                    }
                }
                .subscribe()
    }

    private fun updateResults(searchResults: List<SearchResultItem>, query: String) {
        // Example: query "cat" with results "Cat", "Cats" and one with no title gives the rows
        // "cat", "Cats" and an empty row. The first row is always the typed query, and
        // case-insensitive repeats of it are dropped.
        val typeaheadItems = mutableListOf<SearchTitleRow>()
        typeaheadItems += SearchTitleRow(query)

        val resultTitles = searchResults.filterNot {
            it.title.equals(query, ignoreCase = true)
        }.map { SearchTitleRow(it.title.orEmpty()) }

        typeaheadItems += resultTitles

        adapter.items = typeaheadItems
        adapter.notifyDataSetChanged()
    }

    private inner class TypeaheadAdapter : RecyclerView.Adapter<TypeaheadAdapter.TypeaheadViewHolder>() {
        var items: List<SearchTitleRow> = emptyList()
        override fun onBindViewHolder(holder: TypeaheadViewHolder, position: Int) {
            holder.bind(items[position].title)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TypeaheadViewHolder {
            return TypeaheadViewHolder(parent)
        }

        private inner class TypeaheadViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.search_typeahead_item, parent, false)) {
            val itemTextView: TextView by bindView(R.id.search_typeahead_item_text)
            val imageView: ImageView by bindView(R.id.search_typeahead_icon)

            init {
                // The icon is tinted once per holder with the theme's searchHighlightColor. The
                // click listener reads whatever text is currently bound, so rebinding needs no new
                // listener.
                imageView.setColorFilter(itemView.context.getThemeAttrData(R.attr.searchHighlightColor).getColorFilter())
                itemView.setOnClickListener {
                    onSearch?.invoke(itemTextView.text.toString(), "typeahead_search")
                }
            }

            fun bind(title: String) {
                itemTextView.text = title
            }
        }
    }
}
