/*
 * Shows a titled, horizontally scrolled list of feed tiles for a discovery module and reports
 * which tiles were on screen. The constructor reads the tile type and spacing from XML attributes
 * and inflates the matching layout. It then adds spacing, page snapping and a scroll listener to
 * the recycler view. Each bind builds a new adapter, fills it with the item's children and reports
 * the visible tiles after the next layout pass. Later reports happen when scrolling stops while
 * setVisibleToUser has marked the card visible.
 */
package flipboard.gui.section.item

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import flipboard.gui.ItemSpacingDecoration
import flipboard.model.FeedItem
import res.R
import app.ext.setTextOrHide
import app.feed.PageSnapHelper
import app.feed.getActivity

class DiscoveryModuleCarousel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseSectionItemView(context, attrs, defStyleAttr) {
    private lateinit var discoveryModuleCarouselAdapter: SectionTileAdapter
    private var visible = false
    private var items = emptyList<FeedItem>()
    private var itemSpacingPx = 0
    private var adapterTileType = TileType.STANDARD_SQUARE
    private val itemLayoutResId: Int
    private val tileSpacingPx: Int
    private val itemView: View
    private val recyclerView: RecyclerView
    private val titleView: TextView
    private val subtitleView: TextView?

    init {
        context.obtainStyledAttributes(attrs, R.styleable.DiscoveryModuleView, 0, 0).apply {
            itemSpacingPx = getDimensionPixelSize(
                R.styleable.DiscoveryModuleView_itemSpacing,
                context.resources.getDimensionPixelSize(R.dimen.discovery_module_item_spacing)
            )
            // A missing attribute yields -1, which getOrNull maps to null, so the square style is
            // used. Any value past the last enum ordinal also falls back to the square style.
            adapterTileType = TileType.values().getOrNull(
                getInt(R.styleable.DiscoveryModuleView_tileType, -1)
            ) ?: TileType.STANDARD_SQUARE
            recycle()
        }

        // The tile type decides both the inflated layout and the spacing between tiles, so each
        // branch assigns both vals.
        when (adapterTileType) {
            TileType.STANDARD_SQUARE -> {
                itemLayoutResId = R.layout.discovery_module_carousel_square
                tileSpacingPx = context.resources.getDimensionPixelOffset(R.dimen.discovery_module_square_tile_spacing)
            }
            TileType.TALL -> {
                itemLayoutResId = R.layout.discovery_module_carousel_tall
                tileSpacingPx = context.resources.getDimensionPixelOffset(R.dimen.discovery_module_tall_tile_spacing)
            }
        }

        // Inflating with this as the root attaches the layout directly. The subtitle field is
        // nullable because a layout may not contain that view.
        itemView = LayoutInflater.from(context).inflate(itemLayoutResId, this)
        recyclerView = itemView.findViewById(R.id.discovery_module_recycler_view)
        titleView = itemView.findViewById(R.id.discovery_module_title_view)
        subtitleView = itemView.findViewById(R.id.discovery_module_subtitle_view)

        recyclerView.addItemDecoration(
            ItemSpacingDecoration(
                itemSpacingPx,
                tileSpacingPx
            )
        )
        PageSnapHelper().attachToRecyclerView(recyclerView)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Reports only once scrolling has settled and the card is visible, so positions
                // passed during a scroll are not reported.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && this@DiscoveryModuleCarousel.visible) {
                    reportVisibleItems()
                }
            }
        })
    }

    /**
     * Does nothing until a section, a tracker and a linear layout manager are all present.
     */
    private fun reportVisibleItems() {
        val trackedSection = section ?: return
        val sectionViewUsageTracker = sectionViewUsageTracker ?: return
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        // coerceIn below needs a non-empty range
        if (items.isEmpty()) return

        val lastVisibleItem = items.size - 1
        if (layoutManager.findFirstVisibleItemPosition() == RecyclerView.NO_POSITION) return
        // Both ends are clamped to the list bounds so subList stays in range. For example, with 5
        // items and a reported last position of 7, lastVisible becomes 4 and subList(firstVisible,
        // 5) is used.
        val firstVisible = layoutManager.findFirstVisibleItemPosition().coerceIn(0, lastVisibleItem)
        val lastVisible = layoutManager.findLastVisibleItemPosition().coerceIn(0, lastVisibleItem)

        sectionViewUsageTracker.trackItemsViewed(
            items.subList(firstVisible, lastVisible + 1),
            feedItem,
            trackedSection,
            "discovery_module_carousel"
        )
    }

    override fun bindContent() {
        // A new adapter is built on every bind, using the section from that bind.
        discoveryModuleCarouselAdapter = SectionTileAdapter(adapterTileType, section)

        titleView.setTextOrHide(item.title)
        subtitleView?.let { subtitle ->
            subtitle.setTextOrHide(item.subtitle)
        }

        items = item.items ?: emptyList()
        // Changes the shared child items so that each one points back to this module before the
        // adapter receives them.
        items.forEach { it.parentGroup = feedItem }

        discoveryModuleCarouselAdapter.submitList(items)
        recyclerView.adapter = discoveryModuleCarouselAdapter
        // The first report waits for layout, because the layout manager has no visible positions
        // before then. The listener removes itself, so it runs once per bind.
        recyclerView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                reportVisibleItems()
            }
        })
    }

    /**
     * Besides recording visibility for the scroll listener, tells the hosting activity that a
     * scrollable child has been shown or hidden. It returns the input unchanged.
     */
    override fun setVisibleToUser(visibleToUser: Boolean): Boolean {
        super.setVisibleToUser(visibleToUser)

        visible = visibleToUser
        if (visibleToUser) {
            getActivity(this).onScrollableChildShown(false, false)
        } else {
            getActivity(this).onScrollableChildHidden()
        }
        return visibleToUser
    }
}
