/*
 * Feeds a RecyclerView of video rows: an optional info row for the current video, a section
 * header, then either video entries or a single no-more-videos row. Each row's enum ordinal serves
 * as its view type and is mapped back to a holder class in onCreateViewHolder. Binding a row near
 * the end of the list asks the section actions to load more.
 */
package flipboard.activities

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.feed.SectionActions
import flipboard.model.FeedItem
import flipboard.model.toVideoItem
import app.feed.items.BaseItem
import app.feed.items.HostedVideoItem

internal class VideoListAdapter(private val actionHandler: SectionActions, private val onClickVideo: (BaseItem<FeedItem>) -> Unit) : RecyclerView.Adapter<VideoListViewHolder>() {
    private val items = mutableListOf<VideoListItem>()

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // Ordinals round-trip through VideoListItemType.values(), so both sides use the same enum
        // order.
        return items[position].type.ordinal
    }

    fun addItem(item: HostedVideoItem<FeedItem>) {
        items.add(VideoEntryItem(item))
        notifyItemInserted(items.lastIndex)
    }

    override fun onBindViewHolder(holder: VideoListViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item)

        val smallThreshold = 5
        // Example: with 20 items, binding positions 14 through 19 calls loadMore, possibly several
        // times as those rows bind.
        if (position + smallThreshold >= items.size - 1) {
            actionHandler.loadMore()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): flipboard.activities.VideoListViewHolder {
        val vt = VideoListItemType.values()[viewType]
        return when (vt) {
            VideoListItemType.CURRENT_VIDEO_INFO -> CurrentVideoInfoViewHolder(parent, actionHandler)
            VideoListItemType.HEADER -> HeaderViewHolder(parent)
            VideoListItemType.VIDEO_ITEM -> VideoItemViewHolder(parent, onClickVideo)
            VideoListItemType.NO_MORE_VIDEOS -> NoMoreVideosViewHolder(parent)
        }
    }

    fun setData(currentVideo: FeedItem?, items: List<HostedVideoItem<FeedItem>>, currentVideoSection: String) {
        this.items.clear()
        if (currentVideo != null) {
            // If the current video cannot be converted, no info row is added and the header comes
            // first.
            currentVideo.toVideoItem(false)?.let {
                this.items.add(VideoInfoItem(it))
            }
        }
        this.items.add(HeaderItem(currentVideoSection))
        if (items.isEmpty()) {
            this.items.add(NoMoreVideosItem())
        } else {
            items.forEach {
                this.items.add(VideoEntryItem(it))
            }
        }
        // The whole list is rebuilt, so a full refresh is signalled rather than item-level
        // changes.
        notifyDataSetChanged()
    }
}
