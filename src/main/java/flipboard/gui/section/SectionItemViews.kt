package flipboard.gui.section

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import flipboard.gui.section.item.BaseSectionItemView
import flipboard.gui.section.item.FeedCardView
import flipboard.gui.section.item.HeroItemView
import flipboard.model.FeedItem
import flipboard.service.Section
import res.R

/** Makes the card view of one item of a section, for views that lay out items themselves. */
object SectionItemViews {

    /** How the cards of one holder are drawn; the holder keeps one for all its cards. */
    class ItemViewFlags

    /**
     * The card for [item]: a section link gets the section-link card, any other item the hero
     * card. [onClick] and [onLongClick] go on the card; [usageTracker] reports the items a
     * carousel or grid card shows. The card is not yet bound.
     */
    @Suppress("UNUSED_PARAMETER", "LongParameterList")
    fun create(
        inflater: LayoutInflater,
        parent: ViewGroup,
        section: Section,
        parentSection: Section?,
        item: FeedItem,
        isTopItem: Boolean,
        flags: ItemViewFlags,
        inCarousel: Boolean,
        isFullPage: Boolean,
        onClick: View.OnClickListener?,
        onLongClick: View.OnLongClickListener?,
        fullBleed: Boolean,
        usageTracker: SectionViewUsageTracker?
    ): FeedCardView {
        val card: FeedCardView = if (item.isSection) {
            inflater.inflate(R.layout.section_link_item_view, parent, false) as FeedCardView
        } else {
            HeroItemView(parent.context)
        }
        (card as? BaseSectionItemView)?.sectionViewUsageTracker = usageTracker
        card.getView().setOnClickListener(onClick)
        card.getView().setOnLongClickListener(onLongClick)
        return card
    }
}
