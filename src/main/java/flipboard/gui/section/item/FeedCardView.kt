package flipboard.gui.section.item

import android.view.View
import flipboard.model.FeedItem
import flipboard.service.Section

/**
 * A card of a section's feed: it is bound to one item of a section and shows it in [getView].
 */
interface FeedCardView {
    /** The item the card shows; set by [bind]. */
    val item: FeedItem?

    /**
     * Shows [item] of [section]; [previousSection] is the section the feed was opened from, when
     * there is one.
     */
    fun bind(previousSection: Section?, section: Section, item: FeedItem)

    fun getView(): View

    /**
     * Asks the card to leave [height] pixels free at its top (under a header); true when it did.
     * Cards that can't return false.
     */
    fun setContentTopPadding(height: Int): Boolean = false

    /**
     * True when the card itself takes a horizontal swipe towards [direction] (as its own pager
     * would), so an enclosing pager leaves it the swipe.
     */
    fun canSwipeTo(direction: Int): Boolean = false

    /** True while the card's own carousel holds its page (an enclosing pager must not move it). */
    fun isCarouselLocked(): Boolean = false

    /** True for a card that may be drawn edge to edge, without the feed's side padding. */
    fun supportsFullBleed(): Boolean = false
}
