package flipboard.gui.board

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ext.DimensionUtils
import app.ext.getThemeAttrData
import flipboard.model.TopicInfo
import res.R

/**
 * The board creator's list: section headers, the boards that can be created (recommended,
 * editorial or found by a search) and the row for a custom board. Tapping a board or the custom
 * row reports it to the listener set with [setOnBoardClick]; headers can't be tapped.
 */
class BoardsRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

    /** A header above a group of boards; [isSearchHeader] marks the one inside search results. */
    class HeaderInfo(headerTitle: String, val isSearchHeader: Boolean = false) : TopicInfo() {
        init {
            title = headerTitle
        }
    }

    /** The row that makes a board of the user's own, or a message row, drawn in [textColorAttr]. */
    class CustomBoardInfo(label: String, val textColorAttr: Int = R.attr.textColorPrimary) : TopicInfo() {
        init {
            title = label
        }
    }

    /** A topic found by a search; [afterHeader] is true for results listed under the search header. */
    class SearchResultTopicInfo(val afterHeader: Boolean) : TopicInfo()

    private val boardsAdapter = BoardsAdapter()
    private var onBoardClick: ((TopicInfo) -> Unit)? = null

    init {
        layoutManager = LinearLayoutManager(context)
        adapter = boardsAdapter
    }

    fun setOnBoardClick(listener: (TopicInfo) -> Unit) {
        onBoardClick = listener
    }

    fun setBoards(boards: List<TopicInfo>) {
        boardsAdapter.boards = boards
        boardsAdapter.notifyDataSetChanged()
    }

    private inner class BoardsAdapter : Adapter<ViewHolder>() {
        var boards: List<TopicInfo> = emptyList()

        override fun getItemCount(): Int = boards.size

        override fun getItemViewType(position: Int): Int = when (boards[position]) {
            is HeaderInfo -> TYPE_HEADER
            is CustomBoardInfo -> TYPE_CUSTOM
            else -> TYPE_BOARD
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val textView = TextView(parent.context).apply {
                layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                val horizontal = DimensionUtils.dpToPx(24f, context)
                val vertical = DimensionUtils.dpToPx(if (viewType == TYPE_HEADER) 8f else 14f, context)
                setPadding(horizontal, vertical, horizontal, vertical)
                when (viewType) {
                    TYPE_HEADER -> {
                        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                        isAllCaps = true
                        setTextColor(context.getThemeAttrData(R.attr.bodyTextColor))
                    }
                    else -> {
                        setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
                        setTypeface(typeface, Typeface.BOLD)
                        isAllCaps = true
                    }
                }
            }
            return BoardHolder(textView)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val board = boards[position]
            val textView = holder.itemView as TextView
            textView.text = board.title
            if (board is HeaderInfo) {
                textView.setOnClickListener(null)
                textView.isClickable = false
            } else {
                val colorAttr = if (board is CustomBoardInfo) board.textColorAttr else R.attr.textColorPrimary
                textView.setTextColor(textView.context.getThemeAttrData(colorAttr))
                textView.setOnClickListener { onBoardClick?.invoke(board) }
            }
        }
    }

    private class BoardHolder(itemView: View) : ViewHolder(itemView)

    private companion object {
        const val TYPE_HEADER = 0
        const val TYPE_BOARD = 1
        const val TYPE_CUSTOM = 2
    }
}
