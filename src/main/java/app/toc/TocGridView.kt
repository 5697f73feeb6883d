/*
 * Shows table-of-contents sections as a grid of magazine tiles in a RecyclerView, which the caller
 * places in its own layout. setSections replaces the whole item list and redraws it. Each tile
 * reports a tap to onClickSection and opens the section menu on a long press. The column count is
 * fixed once, at construction, from the screen or tablet width.
 */
package app.toc

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.feed.getActivity
import flipboard.gui.GridSpacingItemDecoration
import flipboard.gui.OverflowMenu
import flipboard.gui.MagazineTileView
import flipboard.model.TocSection
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import res.DimenRes

class TocGridView(context: Context, private val onClickSection: (TocSection) -> Unit) {
    val recyclerView: RecyclerView = RecyclerView(context)
    private val adapter: TocAdapter = TocAdapter()
    /**
     * The adapter and the view holders both read this list, and setSections is the only place it
     * is changed.
     */
    private val items: MutableList<TocItem> = ArrayList()

    init {
        // The available width divided by the tile width gives the number of columns
        val columnCount = run {
            val columnWidth = if (FlipboardManager.instance.isTablet) {
                context.resources.getDimensionPixelSize(DimenRes.tabletColumnWidth)
            } else {
                context.resources.displayMetrics.widthPixels
            }
            columnWidth / context.resources.getDimensionPixelSize(DimenRes.columnWidth)
        }

        recyclerView.layoutManager = GridLayoutManager(context, columnCount, RecyclerView.VERTICAL, false)
        recyclerView.addItemDecoration(GridSpacingItemDecoration(context, columnCount))

        recyclerView.adapter = adapter
    }

    fun scrollToTop() {
        recyclerView.smoothScrollToPosition(0)
    }

    fun setSections(tocSections: List<TocSection>) {
        // The list is cleared and refilled in place because the adapter reads this same list.
        // notifyDataSetChanged then rebinds every visible tile.
        items.clear()
        items.addAll(tocSections.map { TocItem(it) })
        adapter.notifyDataSetChanged()
    }

    private inner class TocAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return TocViewHolder(parent)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as? TocViewHolder)?.bind(items[position], position)
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }

    private inner class TocViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(MagazineTileView(parent.context)) {
        private val tileView: MagazineTileView = itemView as MagazineTileView
        /**
         * Set in bind, so the click listeners read whichever item was bound last. That item
         * changes as the holder is recycled.
         */
        private lateinit var item: TocItem

        init {
            tileView.setOnClickListener {
                onClickSection.invoke(item.section)
            }
            // A long press offers the tile's section menu (remove from Home, delete).
            tileView.setOnLongClickListener { view ->
                val activity = view.getActivity()
                val menu = OverflowMenu(activity, view)
                // Each long press wraps the TocSection in a new Section and passes "toc" as the
                // navigation origin.
                SectionMenu.showMenu(menu, activity, Section(item.section), UsageEvent.MethodEventData.overflow_menu, "toc")
                menu.show()
                true
            }
        }

        fun bind(item: TocItem, position: Int) {
            this.item = item
            // The colour cycles by position: position 5 takes index 5 % 4 = 1, which is the second
            // tile colour.
            val color = SectionMenu.tileColors[position % SectionMenu.tileColors.size]
            tileView.setup(item.section, color)
        }
    }
}
