package flipboard.gui

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import flipboard.R

/**
 * A list page ([activePageRecyclerViewWrapper]) with a message in its place for when the list
 * has nothing to show ([showEmptyState]).
 */
class EmptyStateContainerView(context: Context) : FrameLayout(context) {
    val activePageRecyclerViewWrapper = ActivePageRecyclerViewWrapper(context)
    private val emptyView = TextView(context).apply {
        setText(R.string.empty_state_message)
        gravity = Gravity.CENTER
        visibility = View.GONE
    }

    init {
        addView(activePageRecyclerViewWrapper, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(emptyView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    /** Shows the message instead of the list when [empty], the list otherwise. */
    fun showEmptyState(empty: Boolean) {
        emptyView.visibility = if (empty) View.VISIBLE else View.GONE
        activePageRecyclerViewWrapper.visibility = if (empty) View.GONE else View.VISIBLE
    }
}
