package flipboard.gui

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * The list of a feed page: a [RecyclerView] inside a pull-to-refresh layout. Once [initialize]d it
 * reports, as the list scrolls, how far (in dp) the top of the list has moved up, which the page
 * uses to fade its header. Views placed over the list after it was built are kept track of by
 * [floatingViewCoordinator].
 */
class ActivePageRecyclerViewWrapper(context: Context) : FrameLayout(context) {
    val recyclerView = RecyclerView(context)
    val swipeRefreshLayout = SwipeRefreshLayout(context)
    val floatingViewCoordinator = FloatingViewCoordinator()

    private var onHeaderViewVisibilityChange: ((Int) -> Unit)? = null
    private var initialized = false

    init {
        swipeRefreshLayout.addView(recyclerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        addView(swipeRefreshLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    /** [listener] gets the scrolled distance of the list top in dp, 0 when the list is at its top. */
    fun setOnHeaderViewVisibilityChange(listener: (Int) -> Unit) {
        onHeaderViewVisibilityChange = listener
    }

    /** Starts reporting scroll offsets; called once the page is created. */
    fun initialize() {
        if (initialized) return
        initialized = true
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val offsetPx = recyclerView.computeVerticalScrollOffset()
                onHeaderViewVisibilityChange?.invoke((offsetPx / resources.displayMetrics.density).toInt())
            }
        })
    }
}
