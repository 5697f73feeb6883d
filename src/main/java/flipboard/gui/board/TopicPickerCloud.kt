/*
 * A RecyclerView that lists topic rows, header rows, magazine tiles and "more" toggle rows, all
 * read from a TopicPickerList that configurePicker builds around the inner CloudAdapter. Call
 * configurePicker before anything else: until then topicPickerList is null, the adapter reports
 * zero items, and the delegating methods do nothing and return null. View types are 0 for topic
 * rows, 1 for headers, 2 for magazine tiles and 3 for toggle rows. A tap on a topic tag or a tile
 * toggles the selection in the list, writes the result back to TopicInfo.isSelected and reports it
 * to onSelectedTopicsChangedListener.
 */
package flipboard.gui.board

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ext.getDrawableCompat
import app.ext.setTextOrHide
import app.feed.ImageManager
import flipboard.gui.TopicTagView
import flipboard.gui.bindView
import flipboard.gui.bindViews
import flipboard.gui.board.TopicPickerList.HeaderRow
import flipboard.gui.board.TopicPickerList.MagazineTile
import flipboard.gui.board.TopicPickerList.MoreToggleRow
import flipboard.gui.board.TopicPickerList.TopicRow
import flipboard.model.TopicInfo
import res.DimenRes as Dimen
import res.DrawableRes as Drawable
import res.IdRes as Id
import res.LayoutRes as Layout
import res.StringRes

class TopicPickerCloud(
    context: Context,
    attrs: AttributeSet?
) : RecyclerView(context, attrs) {

    /**
     * Created with the view but handed to TopicPickerList and attached as the RecyclerView adapter
     * only inside configurePicker.
     */
    private val adapter = CloudAdapter()

    /**
     * Called after every toggle, with the list's full selected-topics map, the topic that was
     * toggled and its new selected state.
     */
    var onSelectedTopicsChangedListener: OnSelectedTopicsChangedListener? = null
    /**
     * Set through the overridden setOnTouchListener and shown every event in dispatchTouchEvent
     * before children handle it.
     */
    private var touchListener: View.OnTouchListener? = null
    /**
     * Inflated for view type 0. The layout must contain the four topic tag ids that TopicRowHolder
     * binds.
     */
    var topicRowLayoutResId: Int = 0
    /**
     * Null until configurePicker runs. While it is null, the adapter has no items and the click
     * listeners ignore taps.
     */
    var topicPickerList: TopicPickerList? = null
    /**
     * Used only to choose the header top padding in onBindViewHolder.
     */
    private var gridMode: Boolean = false
    /**
     * Gains the remoteid of each topic bound to a visible tag. It is a set, so repeated binds add
     * nothing, and it is never cleared here.
     */
    val shownTopicsSet: MutableSet<String> = mutableSetOf()

    interface OnSelectedTopicsChangedListener {
        fun onSelectedTopicsChanged(allTopics: Map<String, TopicInfo>, topic: TopicInfo, isSelected: Boolean)
    }

    init {
        setHasFixedSize(true)
        overScrollMode = OVER_SCROLL_NEVER
    }

    fun releaseTopicPickerList() = topicPickerList?.release()

    /**
     * Each call replaces any earlier TopicPickerList. Header resource ids are resolved to strings
     * here, and a null id passes through as a null title.
     */
    fun configurePicker(
        totalRows: Int,
        requestedSpanCount: Int,
        topicRowLayoutResId: Int,
        totalTopics: Int,
        headerResId: Int?,
        followingHeaderResId: Int?,
        gridMode: Boolean
    ) {
        this.topicRowLayoutResId = topicRowLayoutResId

        topicPickerList = TopicPickerList(
            adapter,
            totalRows,
            topicRowLayoutResId,
            totalTopics,
            headerResId?.let { context.getString(it) },
            followingHeaderResId?.let { context.getString(it) },
        )

        this.gridMode = gridMode

        val itemWidth = context.resources.getDimensionPixelSize(Dimen.topic_picker_grid_item_width)
        // requestedSpanCount is compared with three item widths in pixels, so it acts as an
        // available width. For example, with a 100px item width, 250 gives 2 columns and 300 gives
        // 3.
        val spanCount = if (requestedSpanCount < itemWidth * 3) 2 else 3
        val layoutManager = if (gridMode) {
            GridLayoutManager(context, spanCount).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    // Only type 2, a magazine tile, takes one span. Headers, topic rows and toggle
                    // rows take the full width, so with 3 spans a grid row holds 3 tiles.
                    override fun getSpanSize(position: Int): Int {
                        val viewType = this@TopicPickerCloud.getAdapter()?.getItemViewType(position)
                        return when (viewType) {
                            2 -> 1 // magazine tiles take a single span
                            else -> spanCount
                        }
                    }
                }
            }
        } else {
            // In list mode every item takes its own full-width row.
            LinearLayoutManager(context, VERTICAL, false)
        }

        setLayoutManager(layoutManager)
        setAdapter(adapter)
    }

    /**
     * Topics with a null or blank title are removed before they reach the list; magazines are
     * passed on unfiltered.
     */
    fun updateTopics(topics: List<TopicInfo>, magazines: List<TopicInfo>) =
        topicPickerList?.updateTopics(topics.filter { topicInfo ->
            !topicInfo.title.isNullOrBlank()
        }, magazines)

    fun applyTopicGroup(topicPickerGroup: TopicPickerGroup) = topicPickerList?.applyTopicGroup(topicPickerGroup)

    /**
     * Rebinds every item, with no per-item change information.
     */
    fun notifyAdapterChanged() = getAdapter()?.notifyDataSetChanged()

    fun resetPickerList() {
        topicPickerList?.reset()
        // Returns to the top so the rebuilt list is shown from its start.
        scrollToPosition(0)
    }

    fun showSearchResults(searchResults: List<TopicInfo>, searchResultsType: String?, searchResultsTitle: String?) {
        topicPickerList?.showSearchResults(searchResults, searchResultsType, searchResultsTitle)
        // Search results replace the shown items, so scrolling back to the first item is needed to
        // show them from the top.
        scrollToPosition(0)
    }

    fun setMagazines(magazines: List<TopicInfo>) = topicPickerList?.updateMagazines(magazines)

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The listener's return value is ignored, and the event always goes on to normal dispatch,
        // so the listener can only observe touches.
        touchListener?.onTouch(this, ev)
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Overriding this keeps the listener out of View's own touch handling; it is called only from
     * dispatchTouchEvent.
     */
    override fun setOnTouchListener(onTouchListener: OnTouchListener) {
        touchListener = onTouchListener
    }

    fun setTabDisplayMode(mode: TopicPickerList.DisplayMode) {
        // Any other mode leaves the list as it is but still scrolls to the top.
        when (mode) {
            TopicPickerList.DisplayMode.FOLLOWING_ONLY -> topicPickerList?.showFollowingOnly()
            TopicPickerList.DisplayMode.MORE_TO_FOLLOW_ONLY -> topicPickerList?.showMoreToFollowOnly()
            else -> {}
        }
        scrollToPosition(0)
    }

    inner class CloudAdapter : Adapter<RecyclerView.ViewHolder>() {

        /**
         * The TopicInfo comes from the view tag set in bindTopicRow. The value returned by
         * toggleSelection becomes the new isSelected, which then drives both the listener call and
         * the tag's selected state.
         */
        private val itemClickListener = OnClickListener { v ->
            val pickerList = topicPickerList ?: return@OnClickListener
            val topicInfo = v.tag as TopicInfo
            topicInfo.isSelected = pickerList.toggleSelection(topicInfo)
            onSelectedTopicsChangedListener?.onSelectedTopicsChanged(pickerList.selectedTopics(), topicInfo, topicInfo.isSelected)
            v.setSelected(topicInfo.isSelected)
        }

        /**
         * Works like itemClickListener, but it receives the tile's checkbox and shows or hides it
         * instead of setting a selected state.
         */
        private val tileClickListener: (View, TopicInfo) -> Unit =  { checkbox, topicInfo ->
            topicPickerList?.run {
                topicInfo.isSelected = toggleSelection(topicInfo)
                onSelectedTopicsChangedListener?.onSelectedTopicsChanged(selectedTopics(), topicInfo, topicInfo.isSelected)
                checkbox.visibility = if (topicInfo.isSelected) View.VISIBLE else View.GONE
            }
        }

        override fun getItemViewType(position: Int): Int {
            // Returns 0 both before configuration and when items() is null. Type 0 is also the
            // topic-row type.
            val pickerList = topicPickerList ?: return 0
            return pickerList.items()?.get(position)?.type ?: 0
        }

        override fun getItemCount(): Int {
            return topicPickerList?.items()?.size ?: 0
        }

        /**
         * Any view type other than 0, 1 or 3 is inflated as a magazine tile, matching the span
         * lookup that treats type 2 as a tile.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                1 -> {
                    val view = LayoutInflater.from(parent.context).inflate(Layout.topic_picker_header_row, parent, false)
                    HeaderRowHolder(view)
                }
                3 -> {
                    val view = LayoutInflater.from(parent.context).inflate(Layout.topic_picker_more_toggle_row, parent, false)
                    MoreToggleHolder(view)
                }
                0 -> {
                    val view = LayoutInflater.from(parent.context).inflate(topicRowLayoutResId, parent, false)
                    TopicRowHolder(view, itemClickListener)
                }
                else -> {
                    val view = LayoutInflater.from(parent.context).inflate(Layout.topic_picker_magazine_tile, parent, false)
                    MagazineTileHolder(view, tileClickListener)
                }
            }
        }

        override fun onBindViewHolder(
            rowHolder: RecyclerView.ViewHolder,
            position: Int
        ) {
            // If the list is not configured yet, the holder is left unbound.
            val pickerList = topicPickerList ?: return

            // Each branch casts the item at this position to the class that matches its type. An
            // item whose class does not match its type throws ClassCastException.
            when (getItemViewType(position)) {
                1 -> {
                    val headerRow = (pickerList.items())[position] as HeaderRow

                    val holder = rowHolder as HeaderRowHolder
                    holder.headerRowTextView.text = headerRow.title()

                    // The padding depends on grid or list mode and on whether the header is first.
                    // For example, a header at position 0 in grid mode uses the grid-first
                    // padding.
                    holder.setHeaderPadding(
                        when {
                            gridMode && position == 0 -> Dimen.topic_picker_header_padding_top_grid_first
                            gridMode -> Dimen.topic_picker_header_padding_top_grid
                            position == 0 -> Dimen.topic_picker_header_padding_top_first
                            else -> Dimen.topic_picker_header_padding_top
                        }
                    )
                }
                3 -> {
                    val moreToggleRow = (pickerList.items())[position] as MoreToggleRow
                    val holder = rowHolder as MoreToggleHolder

                    holder.bindRow(moreToggleRow)
                }
                0 -> {
                    val topicRow = (pickerList.items())[position] as TopicRow
                    val holder = rowHolder as TopicRowHolder

                    holder.bindTopicRow(topicRow)
                }
                else -> {
                    val topicTile = (pickerList.items())[position] as MagazineTile

                    val holder = rowHolder as MagazineTileHolder
                    holder.bindTile(topicTile)
                }
            }
        }
    }

    inner class TopicRowHolder(
        itemView: View,
        onClickListener: OnClickListener
    ) :
        RecyclerView.ViewHolder(itemView) {

        /**
         * Each row has exactly four tags. Any tags beyond the row's topic count are hidden, and a
         * row's topics past the fourth are never shown.
         */
        private val topicTagViews: List<TopicTagView> by bindViews(Id.topic_tag_1, Id.topic_tag_2, Id.topic_tag_3, Id.topic_tag_4)

        fun bindTopicRow(topicRow: TopicRow) {
            val topics = topicRow.topics()
            // Recycled holders keep their old tags, so every tag is either rebound or set to GONE
            // here.
            topicTagViews.forEachIndexed { index, view ->
                if (index < topics.size) {
                    val topicInfo = topics[index]
                    shownTopicsSet.add(topicInfo.remoteid)
                    view.tag = topicInfo
                    view.setTopicText(topicInfo.title)
                    view.isSelected = topicInfo.isSelected
                    view.visibility = View.VISIBLE
                } else {
                    view.visibility = View.GONE
                }
            }
        }

        init {
            // Listeners are attached once per holder, not on each bind. Which topic was clicked is
            // read from the view tag at click time.
            topicTagViews.forEach {
                it.setOnClickListener(onClickListener)
                it.setTouchScalingEnabled(true)
            }
        }
    }

    inner class HeaderRowHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val headerRowTextView : TextView by bindView(Id.header_row_text)

        fun setHeaderPadding(paddingResId: Int) {
            // Only the top padding changes; left, right and bottom are read back from the view so
            // they stay as they were.
            headerRowTextView.setPadding(
                headerRowTextView.paddingLeft,
                resources.getDimensionPixelSize(paddingResId),
                headerRowTextView.paddingRight,
                headerRowTextView.paddingBottom
            )
        }
    }

    inner class MagazineTileHolder(
        itemView: View,
        private val onTileClickListener: (View, TopicInfo) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {

        private val thumbnail: ImageView by bindView(Id.magazine_tile_thumbnail)
        private val title: TextView by bindView(Id.magazine_tile_title)
        private val byLine: TextView by bindView(Id.magazine_tile_byline)
        private val checkbox: ImageView by bindView(Id.magazine_tile_checkbox)
        private val followers: TextView by bindView(Id.magazine_tile_followers)

        private fun handleTileClick(holder: MagazineTileHolder, topicInfo: TopicInfo, v: View) {
            // Passes the checkbox rather than the clicked view, so the listener can show or hide
            // the checkbox after toggling.
            holder.onTileClickListener.invoke(holder.checkbox, topicInfo)
        }

        fun bindTile(topicTile: MagazineTile) {
            val topicInfo = topicTile.topicInfo()
            // The listener is set again on every bind so that a recycled holder captures the
            // TopicInfo it currently shows.
            itemView.setOnClickListener { v -> handleTileClick(this, topicInfo, v) }

            title.text = topicInfo.title
            // An empty author gives an empty byline, and the view stays in the layout.
            byLine.text =
                if (topicInfo.author.isNullOrEmpty()) ""
                else itemView.context.getString(StringRes.magazine_byline_format, topicInfo.author)

            // Passes null when no formatted follower count exists; otherwise it passes the
            // formatted text.
            followers.setTextOrHide(
                if (topicInfo.followersFormatted.isNullOrEmpty()) null
                else itemView.context.getString(StringRes.followers_count_format, topicInfo.followersFormatted)
            )

            ImageManager.create(this@TopicPickerCloud.context)
                .withImage(topicInfo.tileImage)
                .into(thumbnail)

            // The checkbox appears only for selected tiles, the same rule tileClickListener
            // applies after a toggle.
            checkbox.visibility = if (topicInfo.isSelected) View.VISIBLE else View.GONE
        }
    }

    inner class MoreToggleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val textView: TextView by bindView(Id.more_toggle_text)

        fun bindRow(row: MoreToggleRow) {
            val context = itemView.context

            // The end icon shows whether the row is expanded or collapsed.
            val drawable = context.getDrawableCompat(
                if (row.isExpanded()) Drawable.more_toggle_icon_expanded else Drawable.more_toggle_icon_collapsed
            )
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                null,
                drawable,
                null
            )
            // The order matters because "expanded" wins over item type, and any type other than
            // "topic" falls back to the magazine strings. For example, a collapsed "topic" row
            // that shows a count of 5 uses the topic count format with "5".
            textView.text =
                when {
                    row.isExpanded() -> context.getString(StringRes.more_toggle_show_less)
                    row.itemType() == "topic" && row.showsCount() -> context.getString(StringRes.more_topics_count_format, "${row.count()}")
                    row.itemType() == "topic" -> context.getString(StringRes.more_topics)
                    row.itemType() == "magazine" && row.showsCount() -> context.getString(StringRes.more_magazines_count_format, "${row.count()}")
                    else -> context.getString(StringRes.more_magazines)
                }

            // A tap toggles the row's group in the list. Any item type other than "topic" toggles
            // the magazines instead.
            itemView.setOnClickListener {
                if (row.itemType() == "topic") {
                    topicPickerList?.toggleMoreTopics(row.group())
                } else {
                    topicPickerList?.toggleMoreMagazines(row.group())
                }
            }
        }
    }
}
