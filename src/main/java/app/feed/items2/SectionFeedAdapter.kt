package app.feed.items2

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import actions.ActionDispatcher
import app.feed.items.BaseItem.ItemSize
import com.flipboard.data.models.ValidSectionLink
import flipboard.activities.FlipboardActivity
import flipboard.gui.board.BaseItemViewModel
import flipboard.gui.section.SectionViewUsageTracker
import flipboard.model.FeedItem
import flipboard.model.NglFeedConfig
import flipboard.service.FLAdManager
import flipboard.service.FeedUpdater
import flipboard.service.FlipboardManager
import flipboard.service.Section
import app.feed.SectionActions as ItemActionHandler

/**
 * The cards of one section's feed. Feed items become cards through [FeedItemFactory]; ads are
 * placed between them, and an end marker follows the last item once the feed has ended.
 */
internal class SectionFeedAdapter(
    private val activity: FlipboardActivity,
    private val layoutManager: LinearLayoutManager,
    private val adManager: FLAdManager,
    private val section: Section,
    private val parentSection: Section?,
    private val sectionLinks: List<ValidSectionLink>?,
    private val activityListener: ActionDispatcher.ActionCallback?,
    private val actionHandler: ItemActionHandler,
    private val adCoordinator: AdCoordinator,
    private val config: NglFeedConfig?,
    private val isTabletLayout: Boolean,
    private val screenWidth: Int,
    private val adWidth: Int,
    private val usageTracker: SectionViewUsageTracker,
) : RecyclerView.Adapter<BaseViewHolder>() {

    /** The cards in order, ads and the end marker included. */
    val items: MutableList<ItemLayoutConfig> = mutableListOf()

    /** The feed item of each card that holds one, for lookups by id. */
    private val feedItems = mutableMapOf<ItemLayoutConfig, app.feed.items.BaseItem<FeedItem>>()

    private var endOfFeed: EndOfFeedItem? = null

    /** Cards a mute took out, each with its place among the cards and those out, so an unmute puts them back. */
    private val mutedCards = mutableListOf<Triple<Int, ItemLayoutConfig, app.feed.items.BaseItem<FeedItem>>>()

    init {
        highlighted = mutableSetOf()
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].type.ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        when (ViewType.entries[viewType]) {
            ViewType.ITEM_STATUS_SECTION, ViewType.ITEM_STATUS_SMALL, ViewType.ITEM_STATUS_MEDIUM, ViewType.ITEM_STATUS_COMPOSE ->
                StatusItemViewHolder.create(section, ViewType.entries[viewType], parent, actionHandler)
            ViewType.END_OF_FEED -> EndOfFeedViewHolder(parent)
            ViewType.AD -> AdViewHolder(parent, adCoordinator)
            ViewType.DISCOVERY_MODULE -> DiscoveryModuleViewHolder.create(parent, usageTracker)
            // A tap on a franchise's header offers to remove that kind of content from the board.
            ViewType.GROUP_HEADER -> FeedCardViewHolder.create(parent) { item, _ -> actionHandler.optOutGroup(item as app.feed.items.GroupItem<FeedItem>) }
            ViewType.STORYBOARD -> StoryBoardViewHolder.create(parent, parentSection, usageTracker) { item, view ->
                ActionDispatcher.dispatchItemOpened(activityListener, item.payload, view)
                actionHandler.onItemClick(item, view, "storyboard")
            }
            else -> FeedCardViewHolder.create(parent, { item, view -> actionHandler.showItemOverflow(item.payload, view, view, false, false, true) }) { item, view ->
                ActionDispatcher.dispatchItemOpened(activityListener, item.payload, view)
                actionHandler.onItemClick(item, view, "layout")
            }
        }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.bind(items[position], section)
        // Near the end of what is loaded, the next page is asked for; its items arrive as
        // section events.
        if (position >= items.size - LOAD_MORE_THRESHOLD && !section.isEof() && !section.isLoadMoreRequested()) {
            FeedUpdater.loadMore(section, true)
        }
    }

    fun getItemDecoration(): RecyclerView.ItemDecoration = adCoordinator.itemDecoration

    /** Adds the item's card before the end marker; items that get no card are skipped. */
    fun addItem(item: app.feed.items.BaseItem<FeedItem>) {
        val position = endOfFeed?.let { items.indexOf(it) } ?: items.size
        insertItem(item, position)
    }

    fun insertItem(item: app.feed.items.BaseItem<FeedItem>, index: Int) {
        val card = FeedItemFactory.createItem(
            item.size, item, section, parentSection, config, screenWidth, 0, null, null
        ) ?: return
        val position = index.coerceIn(0, items.size)
        moveMutedPlaces(position, 1)
        items.add(position, card)
        feedItems[card] = item
        if (item.payload.preselected) highlighted.add(position)
        notifyItemInserted(position)
    }

    fun clear() {
        items.clear()
        feedItems.clear()
        mutedCards.clear()
        highlighted.clear()
        endOfFeed = null
        notifyDataSetChanged()
    }

    fun showEndOfFeed() {
        if (endOfFeed != null) return
        val marker = EndOfFeedItem()
        endOfFeed = marker
        items.add(marker)
        notifyItemInserted(items.size - 1)
    }

    /** Whether a card here is [item], or a storyboard with it among its pages. */
    fun shows(item: FeedItem): Boolean = feedItems.values.any { it.payload == item || it.payload.items?.contains(item) == true }

    /** Position of the card holding the item with this id, or -1. */
    fun indexOfItem(id: String): Int = items.indexOfFirst { feedItems[it]?.payload?.id == id }

    /** The item of the first card on screen. */
    fun getCurrentItem(): app.feed.items.BaseItem<FeedItem>? {
        val first = layoutManager.findFirstVisibleItemPosition()
        if (first == RecyclerView.NO_POSITION) return null
        return items.drop(first).firstNotNullOfOrNull { feedItems[it] }
    }

    fun getVisibleItems(): List<ItemLayoutConfig> {
        val first = layoutManager.findFirstVisibleItemPosition()
        val last = layoutManager.findLastVisibleItemPosition()
        if (first == RecyclerView.NO_POSITION || last == RecyclerView.NO_POSITION) return emptyList()
        return items.subList(first, minOf(last + 1, items.size)).toList()
    }

    /** The next [count] cards after the last one on screen. */
    fun getUpcomingItems(count: Int): List<ItemLayoutConfig> {
        val last = layoutManager.findLastVisibleItemPosition()
        if (last == RecyclerView.NO_POSITION) return emptyList()
        return items.drop(last + 1).take(count)
    }

    fun onFollowed(target: Section, details: Any?) = notifySectionChanged(target)
    fun onUnfollowed(target: Section) = notifySectionChanged(target)

    private fun notifySectionChanged(target: Section) {
        items.forEachIndexed { index, card ->
            if (feedItems[card]?.payload?.section?.remoteid == target.remoteId) notifyItemChanged(index)
        }
    }

    /** Drops the cards whose item the user has just muted or flagged, and puts back those unmuted since. */
    fun onMutedSourcesChanged() {
        val user = FlipboardManager.instance.user
        val muted = items.filter { card -> feedItems[card]?.payload?.let { user.isItemFiltered(it, true) } == true }
        // A storyboard with a flagged or muted page, or one a mute touched before, is drawn again:
        // its pages are those it came with less the muted ones; a flagged one goes when it is bound.
        items.forEachIndexed { index, card ->
            val group = feedItems[card]?.payload?.takeIf { g -> g.sentItems != null || g.items?.any { user.isItemFiltered(it, true) } == true } ?: return@forEachIndexed
            if (group.sentItems == null) group.sentItems = group.items
            group.items = group.sentItems?.filterNot { user.isItemFiltered(it, false) }
            notifyItemChanged(index)
        }
        muted.forEach { card ->
            val index = items.indexOf(card)
            items.removeAt(index)
            // Its place among the cards with those still out counted in, so unmutes in any order keep the feed's order.
            val place = placeOf(index)
            feedItems.remove(card)?.let { mutedCards.add(Triple(place, card, it)) }
            notifyItemRemoved(index)
        }
        // In feed order, each goes back after the cards before it less those still out.
        mutedCards.sortedBy { it.first }.filterNot { user.isItemFiltered(it.third.payload, true) }.forEach { entry ->
            mutedCards.remove(entry)
            val position = (entry.first - mutedCards.count { it.first < entry.first }).coerceAtMost(items.size)
            items.add(position, entry.second)
            feedItems[entry.second] = entry.third
            notifyItemInserted(position)
        }
    }

    /** The place of the card at [index] in the feed with the muted cards still out counted in. */
    private fun placeOf(index: Int): Int = mutedCards.map { it.first }.sorted().fold(index) { place, out -> if (out <= place) place + 1 else place }

    /** The muted cards' places after the card at [index] move by [by], as a card goes in or out there. */
    private fun moveMutedPlaces(index: Int, by: Int) {
        val place = placeOf(index)
        mutedCards.replaceAll { if (it.first >= place) it.copy(first = it.first + by) else it }
    }

    // region ads
    fun placeAd(ad: FLAdManager.AdHolder, pageState: BaseItemViewModel.PageState, lastPlacedIndex: Int, coordinator: Any, onPlaced: () -> Unit) {
        val position = adCoordinator.positionFor(ad, items.size, lastPlacedIndex) ?: return
        moveMutedPlaces(position, 1)
        items.add(position, adCoordinator.createItem(ad, adWidth))
        notifyItemInserted(position)
        onPlaced()
    }

    fun removeAds(positions: List<Int>) {
        positions.sortedDescending().forEach { position ->
            if (position in items.indices) {
                moveMutedPlaces(position, -1)
                items.removeAt(position)
                notifyItemRemoved(position)
            }
        }
    }

    /** Height kept for the cards that are not ads (the end marker). */
    fun getReservedHeight(): Int = 0

    /** URLs of the items around [index], sent with the ad request for targeting. */
    fun getNeighboringUrls(index: Int): List<String> =
        neighbors(index).mapNotNull { it.payload.sourceURL }

    /** Brand-safety keys of the items around [index]; feed items carry none, so none are sent. */
    fun getBrandSafetyKeys(index: Int): List<String> = emptyList()

    private fun neighbors(index: Int) =
        items.subList(maxOf(0, index - 2), minOf(items.size, index + 3)).mapNotNull { feedItems[it] }
    // endregion

    companion object {
        /** How close to the last loaded card binding starts loading the next page. */
        private const val LOAD_MORE_THRESHOLD = 3

        /** Positions of the cards drawn highlighted by the debug overlay. */
        private var highlighted: MutableSet<Int> = mutableSetOf()

        fun isHighlighted(position: Int): Boolean = position in highlighted
    }
}
