/*
 * Paged RecyclerView adapter that inflates a compact layout for each view-history entry, binds
 * loaded entries to their holders, and reports which loaded entries the shared layout manager
 * currently shows.
 */
package viewhistory

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import app.R
import app.feed.SectionActions
import flipboard.service.Section

internal class CarouselAdapter(
    private val actionHandler: SectionActions,
    private val layoutManager: LinearLayoutManager,
    private val section: Section,
) : PagingDataAdapter<ViewHistoryEntity, ViewHistoryViewHolder>(ViewHistoryEntity.diffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHistoryViewHolder {
        return ViewHistoryViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_tiny, parent, false), actionHandler, section
        )
    }

    override fun onBindViewHolder(holder: ViewHistoryViewHolder, position: Int) {
        // getItem returns null for a slot that has not loaded yet, and that holder is left
        // unbound.
        val item = getItem(position)
        if (item != null) {
            holder.bind(item)
        }
    }

    fun visibleItems(pad : Int = 0): List<ViewHistoryEntity> {
        if (itemCount == 0) return emptyList()
        // For example, with first visible 3, last visible 6, pad 2 and 8 items, the range is
        // indices 1 to 7, because 8 is clamped to itemCount - 1. A -1 position is clamped to 0.
        val minIdx = (layoutManager.findFirstVisibleItemPosition() - pad).coerceIn(0, itemCount - 1)
        val maxIdx = (layoutManager.findLastVisibleItemPosition() + pad).coerceIn(0, itemCount - 1)
        return snapshot().items.subList(minIdx, maxIdx + 1)
    }
}
