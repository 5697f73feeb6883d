/*
 * Shows a list of ResultRow values in a RecyclerView, inflating one of four layouts per view type
 * and binding text and click handling per row class. The owner replaces the whole list with
 * setItems, splices rows into it with appendItems, or extends it with loadMore. The latter two
 * return the new list so the owner can keep its copy in step. Clicks go out through the
 * constructor callbacks with the holder's current position, and binding the final row schedules
 * reachEndOfList.
 */
package app.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.R
import flipboard.gui.section.SectionLinkHandler
import flipboard.model.SearchResultItem

/**
 * The rows of one search result tab. "More" rows page or switch tabs through the callbacks, and
 * binding the last row reports the end of the list.
 */
class SearchResultAdapter(
        private val seeMoreSearch: (String, String, Int) -> Unit,
        private val seeMoreNavigate: (String) -> Unit,
        private val seeMoreSocial: (String, Int) -> Unit,
        private val onItemClickedInTab: (Int, SearchResultItem) -> Unit,
        private val onSocialMoreItemClicked: (String) -> Unit,
        private val reachEndOfList: () -> Unit
) : RecyclerView.Adapter<SearchResultAdapter.RowHolder>() {

    /**
     * Replaced as a whole and never changed in place, so a list already returned by appendItems or
     * loadMore stays as it was.
     */
    private var items: List<ResultRow> = emptyList()

    fun setItems(rows: List<ResultRow>) {
        items = rows
        notifyDataSetChanged()
    }

    /** Puts [rows] in place of the row at [position] (a "more" or placeholder row); returns the new list. */
    fun appendItems(rows: List<ResultRow>, position: Int): List<ResultRow> {
        // Clamped so that any position works. With 5 rows, position 3 and 2 new rows keep rows 0
        // to 2, add the 2 new rows, then keep row 4, for 6 rows in all. Position 5 appends without
        // removing anything, and a negative position replaces the first row.
        val at = position.coerceIn(0, items.size)
        items = items.take(at) + rows + items.drop(at + 1)
        notifyDataSetChanged()
        return items
    }

    /** Adds [rows] at the end; returns the new list. */
    fun loadMore(rows: List<ResultRow>): List<ResultRow> {
        items = items + rows
        // The range starts at the old size: 10 rows plus 4 new ones report 4 rows inserted at
        // position 10, so the existing rows are not rebound.
        notifyItemRangeInserted(items.size - rows.size, rows.size)
        return items
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = items[position].viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        // Row types share layouts: the empty row uses the header layout, both kinds of "more" row
        // share one, both loading rows have type TYPE_LOADING, and result, section article and any
        // other type use the item layout.
        val layout = when (viewType) {
            ResultRow.TYPE_HEADER, ResultRow.TYPE_EMPTY -> R.layout.search_result_header
            ResultRow.TYPE_MORE, ResultRow.TYPE_CATEGORY_MORE -> R.layout.search_result_more
            ResultRow.TYPE_LOADING -> R.layout.search_result_loading
            else -> R.layout.search_result_item
        }
        return RowHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val row = items[position]
        val view = holder.itemView
        // Nullable because a layout may lack these ids, as the loading one may; the safe calls
        // below then skip them.
        val title = view.findViewById<TextView?>(R.id.search_result_title)
        val subtitle = view.findViewById<TextView?>(R.id.search_result_subtitle)
        // Holders are recycled, so the previous row's listener is cleared first; rows with no
        // branch below, such as the loading ones, are left without a listener.
        view.setOnClickListener(null)
        when (row) {
            is HeaderRow -> {
                title?.text = row.title
                // Left padding is set in both cases, so a recycled header never keeps another
                // header's padding; the other three sides stay as inflated.
                view.setPadding(if (row.noLeftPadding) 0 else view.resources.getDimensionPixelSize(R.dimen.search_result_padding), view.paddingTop, view.paddingRight, view.paddingBottom)
            }
            is EmptyRow -> title?.setText(R.string.search_no_results)
            is MoreRow -> {
                title?.text = row.title
                view.setOnClickListener {
                    // Read at click time rather than taken from the bound position, so it counts
                    // rows spliced in since binding.
                    val at = holder.bindingAdapterPosition
                    if (row.isSocial) {
                        seeMoreSocial(row.moreResult, at)
                        // Uses the service name if there is one, else the category, which is never
                        // null because MoreRow stores an empty string in its place.
                        onSocialMoreItemClicked(row.service ?: row.category)
                    } else {
                        seeMoreSearch(row.category, row.moreResult, at)
                    }
                }
            }
            is CategoryMoreRow -> {
                title?.text = row.title
                view.setOnClickListener { seeMoreNavigate(row.category.orEmpty()) }
            }
            is ItemRow -> {
                title?.text = row.item.title
                // Takes the first non-null of description, magazine author and category title;
                // when all three are null, the subtitle is set to empty.
                subtitle?.text = row.item.description ?: row.item.magazineAuthor ?: row.item.categoryTitle
                view.setOnClickListener { onItemClickedInTab(holder.bindingAdapterPosition, row.item) }
            }
            is SearchResultRow -> {
                title?.text = row.searchResult.title
                subtitle?.text = row.searchResult.description
                view.setOnClickListener { onItemClickedInTab(holder.bindingAdapterPosition, row.searchResult) }
            }
            is SectionArticleRow -> {
                title?.text = row.post.title
                subtitle?.text = row.post.description
                view.setOnClickListener { SectionLinkHandler.forSection(row.section).navigate(view.context, "main_search") }
            }
        }
        // Asked after the layout pass: loading more changes the rows, which a layout may not do.
        if (position == items.lastIndex) holder.itemView.post { reachEndOfList() }
    }

    class RowHolder(view: View) : RecyclerView.ViewHolder(view)
}
