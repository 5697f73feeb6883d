package app.feed.items2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.R
import app.ext.setTextOrHide
import app.feed.ImageManager
import com.flipboard.data.models.ValidImage
import flipboard.gui.FLMediaView
import flipboard.model.FeedItem
import flipboard.service.Section

/**
 * The plain card: a post's title and its author or source, or the title and line of any other
 * [PlainCard]; a tap opens the card's item, a long press (where given) its item menu.
 */
class FeedCardViewHolder private constructor(
    view: View,
    private val onItemClick: (app.feed.items.BaseItem<FeedItem>, View) -> Unit,
    private val onItemLongClick: ((app.feed.items.BaseItem<FeedItem>, View) -> Unit)?,
) : BaseViewHolder(view) {
    private val titleView: TextView = view.findViewById<TextView>(R.id.section_feed_card_title)!!
    private val authorView: TextView = view.findViewById<TextView>(R.id.section_feed_card_author)!!
    private val imageView: FLMediaView = view.findViewById<FLMediaView>(R.id.section_feed_card_image)!!
    private var target: app.feed.items.BaseItem<FeedItem>? = null

    init {
        view.setOnClickListener { v -> target?.let { onItemClick(it, v) } }
        // A long press opens the item menu, as on the item views of a storyboard.
        if (onItemLongClick != null) view.setOnLongClickListener { v -> target?.let { onItemLongClick(it, v) } != null }
    }

    override fun bind(packageItem: ItemLayoutConfig, section: Section) {
        if (packageItem is FeedItemViewModel) {
            target = packageItem.item
            titleView.setTextOrHide(packageItem.title)
            // A post's line names its author, else its source (the model's author line of a post is its excerpt).
            val post = packageItem.item as? app.feed.items.PostItem
            authorView.setTextOrHide((if (post != null) post.authorDisplayName else packageItem.author) ?: packageItem.slug)
            bindImage(packageItem.images?.firstOrNull())
        } else if (packageItem is FranchiseHeaderItem) {
            target = packageItem.franchiseItem
            titleView.setTextOrHide(packageItem.title)
            authorView.setTextOrHide(packageItem.description)
            bindImage(null)
        } else {
            packageItem as PlainCard
            target = packageItem.openTarget
            titleView.setTextOrHide(packageItem.cardTitle)
            authorView.setTextOrHide(packageItem.cardSubtitle)
            bindImage((packageItem as? ImageItemViewModel)?.image ?: (packageItem as? ProfileFeedViewModel)?.image)
        }
    }

    /** A post's first image or a photo card's image above the title; no image hides the view. */
    private fun bindImage(image: ValidImage?) {
        imageView.visibility = if (image != null) View.VISIBLE else View.GONE
        if (image != null) ImageManager.create(itemView.context).withValidImage(image).into(imageView)
    }

    companion object Factory {
        fun create(
            parent: ViewGroup,
            onItemLongClick: ((app.feed.items.BaseItem<FeedItem>, View) -> Unit)? = null,
            onItemClick: (app.feed.items.BaseItem<FeedItem>, View) -> Unit,
        ): FeedCardViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.section_feed_card, parent, false)
            return FeedCardViewHolder(view, onItemClick, onItemLongClick)
        }
    }
}
