/*
 * Row views for the video side list. Each holder inflates its own layout and, in bind, fills it
 * from the matching kind of VideoListItem; every holder except the end row casts the item to its
 * expected subclass, so the adapter must pair each holder with items of that type. A tap on the
 * current video's author goes to the section actions, and a tap on a video row passes that video
 * to the callback given at construction. Holders are reused for other items, so bind sets or
 * resets every view and listener it touches.
 */
package flipboard.activities

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.feed.ImageManager
import app.feed.SectionActions
import app.feed.items.BaseItem
import flipboard.model.FeedItem

/** A row of the video side list; [bind] fills it from its [VideoListItem]. */
internal abstract class VideoListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Called again each time the holder is reused; it must overwrite everything a previous item
     * set.
     */
    abstract fun bind(item: VideoListItem)
}

/**
 * Inflates without attaching, because the RecyclerView adds the row itself; the parent still
 * supplies the layout params.
 */
private fun inflate(parent: ViewGroup, layout: Int): View =
    LayoutInflater.from(parent.context).inflate(layout, parent, false)

/** Formats a length in seconds as m:ss (or h:mm:ss). */
private fun formatDuration(seconds: Int): String {
    // Example: 3725 seconds gives h 1, m 125 / 60 = 2, s 5, so "1:02:05"; 125 seconds gives h 0,
    // so "2:05".
    val h = seconds / 3600
    val m = seconds % 3600 / 60
    val s = seconds % 60
    return if (h > 0) String.format("%d:%02d:%02d", h, m, s) else String.format("%d:%02d", m, s)
}

/** The video now playing: its title, description and author; the author opens their section. */
internal class CurrentVideoInfoViewHolder(parent: ViewGroup, private val actionHandler: SectionActions) :
    VideoListViewHolder(inflate(parent, R.layout.video_list_current_info)) {
    private val titleView: TextView = itemView.findViewById(R.id.video_list_current_title)
    private val authorView: TextView = itemView.findViewById(R.id.video_list_current_author)
    private val descriptionView: TextView = itemView.findViewById(R.id.video_list_current_description)

    override fun bind(item: VideoListItem) {
        val video = (item as VideoInfoItem).videoItem
        titleView.text = video.title
        authorView.text = video.authorDisplayName
        // Hidden when the name is null or empty.
        authorView.visibility = if (video.authorDisplayName.isNullOrEmpty()) View.GONE else View.VISIBLE
        val link = video.authorSectionLink
        // Set or cleared on every bind, so a reused row never keeps the previous author's link.
        authorView.setOnClickListener(if (link != null) View.OnClickListener { actionHandler.openSubsection(link) } else null)
        descriptionView.text = video.subtitle
        descriptionView.visibility = if (video.subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}

/** The "more from this section" header. */
internal class HeaderViewHolder(parent: ViewGroup) : VideoListViewHolder(inflate(parent, R.layout.video_list_header)) {
    private val titleView: TextView = itemView.findViewById(R.id.video_list_header_title)

    override fun bind(item: VideoListItem) {
        titleView.text = itemView.context.getString(R.string.video_list_more_from, (item as HeaderItem).sectionTitle)
    }
}

/** A video to play next: poster, title and length; a tap plays it. */
internal class VideoItemViewHolder(parent: ViewGroup, private val onClickVideo: (BaseItem<FeedItem>) -> Unit) :
    VideoListViewHolder(inflate(parent, R.layout.video_list_item)) {
    private val imageView: ImageView = itemView.findViewById(R.id.video_list_item_image)
    private val titleView: TextView = itemView.findViewById(R.id.video_list_item_title)
    private val durationView: TextView = itemView.findViewById(R.id.video_list_item_duration)

    override fun bind(item: VideoListItem) {
        val video = (item as VideoEntryItem).videoItem
        titleView.text = video.title
        val duration = video.duration
        durationView.text = if (duration != null) formatDuration(duration) else null
        durationView.visibility = if (duration != null) View.VISIBLE else View.GONE
        // Clears the old poster first, so a reused row shows no stale image while the new one
        // loads.
        imageView.setImageDrawable(null)
        ImageManager.create(itemView.context).withValidImage(video.image).into(imageView)
        // Captures this bind's video, so a reused row plays the video it now shows.
        itemView.setOnClickListener { onClickVideo(video) }
    }
}

/** Says the section has no more videos. */
internal class NoMoreVideosViewHolder(parent: ViewGroup) : VideoListViewHolder(inflate(parent, R.layout.video_list_no_more)) {
    /**
     * Nothing to fill; the row only shows its layout.
     */
    override fun bind(item: VideoListItem) = Unit
}
