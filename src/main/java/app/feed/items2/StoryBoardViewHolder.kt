package app.feed.items2

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.feed.items.BaseItem
import flipboard.gui.section.SectionItemViews
import flipboard.gui.section.SectionViewUsageTracker
import flipboard.gui.section.item.FeedCardView
import flipboard.gui.section.item.StoryBoardCarouselView
import flipboard.model.FeedItem
import flipboard.service.Section

/**
 * The card of a storyboard: its pages in a [StoryBoardCarouselView], told it is visible while
 * attached. A tap on a page opens that page's item (the storyboard itself for a page that shows
 * none, such as a flagged item's placeholder).
 */
class StoryBoardViewHolder private constructor(
    private val card: StoryBoardCarouselView,
    private val parentSection: Section?,
    private val usageTracker: SectionViewUsageTracker?,
    private val onItemClick: (BaseItem<FeedItem>, View) -> Unit,
) : BaseViewHolder(card) {

    private var storyBoard: StoryBoardItem? = null

    init {
        card.setViewFlags(SectionItemViews.ItemViewFlags())
        // The feed keeps no state per page, so a page change needs nothing from it.
        card.setStoryBoardListeners({ page -> open(page) }, {})
        card.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                card.setVisibleToUser(true)
            }

            override fun onViewDetachedFromWindow(v: View) {
                card.setVisibleToUser(false)
            }
        })
    }

    private fun open(page: View) {
        val group = storyBoard?.group ?: return
        val shown = (page as? FeedCardView)?.item
        onItemClick(group.items.firstOrNull { it.payload === shown } ?: group, page)
    }

    override fun bind(packageItem: ItemLayoutConfig, section: Section) {
        packageItem as StoryBoardItem
        storyBoard = packageItem
        card.sectionViewUsageTracker = usageTracker
        card.bind(parentSection, section, packageItem.group.payload)
    }

    companion object {
        fun create(
            parent: ViewGroup,
            parentSection: Section?,
            usageTracker: SectionViewUsageTracker?,
            onItemClick: (BaseItem<FeedItem>, View) -> Unit,
        ): StoryBoardViewHolder {
            val card = StoryBoardCarouselView(parent.context)
            // The pager can't size itself to its pages, so the card is given a page's height: a
            // portrait page as wide as the feed.
            val width = parent.width.takeIf { it > 0 } ?: parent.resources.displayMetrics.widthPixels
            card.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width * 5 / 4)
            return StoryBoardViewHolder(card, parentSection, usageTracker, onItemClick)
        }
    }
}
