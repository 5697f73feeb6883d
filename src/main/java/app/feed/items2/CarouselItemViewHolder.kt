/*
 * Fills a carousel card from either a section item (bind) or a feed item that carries a section
 * (bindSectionItem). Both paths resolve a followable Section through the sync service and pass
 * everything to bindItem, which sets the image, type label, title, byline, metric and the follow
 * or view button. The holder remembers the bound FeedItem and item type so that a commentary
 * observer can redraw the follower metric later. The observer is added on bind and on window
 * attach, and removed on detach or rebind. The compact flag picks the layout in create and also
 * affects how updateAspectRatio sizes the card.
 */
package app.feed.items2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.ext.StringFormatter
import app.ext.setTextOrHide
import app.feed.formatHeading
import app.feed.ImageManager
import app.feed.SectionActions
import app.feed.items.SectionItem
import com.flipboard.data.models.ValidImage
import flipboard.gui.FLMediaView
import flipboard.gui.FollowButton
import flipboard.gui.section.MetricFormatter
import flipboard.gui.section.SectionLinkHandler
import flipboard.model.FeedItem
import flipboard.model.Image
import flipboard.service.FlipboardManager
import flipboard.service.Section
import java.util.Locale

/**
 * Carousel card view holder.
 */
class CarouselItemViewHolder(
    itemView: View,
    private val section: Section,
    private val compact: Boolean
) : RecyclerView.ViewHolder(itemView) {
    private val mediaView: FLMediaView = itemView.findViewById(R.id.media_view)
    private val typeIndicator: ImageView = itemView.findViewById(R.id.carousel_item_type_icon)
    private val typeLabel: TextView = itemView.findViewById(R.id.carousel_item_label)
    private val titleView: TextView = itemView.findViewById(R.id.carousel_item_title)
    private val authorAvatar: FLMediaView = itemView.findViewById(R.id.carousel_item_author_avatar)
    private val authorByline: TextView = itemView.findViewById(R.id.carousel_item_byline)
    private val metricText: TextView = itemView.findViewById(R.id.carousel_item_metric)
    private val followButton: FollowButton = itemView.findViewById(R.id.carousel_item_follow)
    private val viewButton: TextView = itemView.findViewById(R.id.carousel_item_view)

    /**
     * Last bound item; the attach listener and bindItem add and remove commentaryObserver on this
     * reference, so it must stay the item the observer was registered on.
     */
    private var feedItem: FeedItem? = null
    /**
     * Read by updateFollowerMetric when commentary changes after binding, so bindItem sets it
     * before its own call to updateFollowerMetric.
     */
    private var itemType: String? = null

    companion object {
        fun create(section: Section, parent: ViewGroup, compact: Boolean = false): CarouselItemViewHolder {
            val context = parent.context
            // Compact cards use a separate layout; the same flag later stops updateAspectRatio
            // from resizing non-square compact cards.
            val layoutRes = if (compact) R.layout.navigation_carousel_card_compact else R.layout.navigation_carousel_card
            val view = LayoutInflater.from(context).inflate(layoutRes, parent, false)
            return CarouselItemViewHolder(view, section, compact)
        }
    }

    /**
     * Only refreshes the metric text, using the item passed by the callback rather than the
     * feedItem field.
     */
    private val commentaryObserver = object : FeedItem.CommentaryChangedObserver {
        override fun onCommentaryChanged(feedItem: FeedItem) {
            updateFollowerMetric(feedItem)
        }
    }

    init {
        // Observing only while attached means a detached card gets no commentary callbacks; on
        // reattach the current feedItem is observed again.
        itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                feedItem?.addObserver(commentaryObserver)
            }

            override fun onViewDetachedFromWindow(v: View) {
                feedItem?.removeObserver(commentaryObserver)
            }

        })
    }

    fun bind(item: app.feed.items.BaseItem<FeedItem>, actionHandler: SectionActions, isSquare: Boolean, navFrom: String) {
        if (item is SectionItem) {
            val image = item.image
            // If the link, its remoteId or the resolved section is missing, the method returns
            // without binding, and the views keep whatever they showed before.
            val section: Section = FlipboardManager.instance.syncService.findOrCreateSection(item.sectionLink?.remoteId ?: return,
                item.imageAttribution, item.title, item.thumbnailUrl, image?.originalURL, false) ?: return

            // Only bundles get a metric, built from the section's item count and the lowercased
            // "articles" string; for example, 12 items gives "12 articles".
            val metric = when {
                item.imageAttribution == "bundle" -> item.payload.section?.let { feedSection ->
                    itemView.context.getString(R.string.articles).lowercase(Locale.getDefault())
                        .let { plural ->
                            StringFormatter.format("%d %s", feedSection.itemCount, plural)
                        }
                }
                else -> null
            }

            // The holder's own section supplies the feed id, and the resolved section becomes the
            // follow target; image is null, so the ValidImage branch in bindItem draws the media.
            bindItem(item = item.payload, section = this.section, title = item.title, followSection = section, itemType = item.imageAttribution, onButtonClick = {
                item.sectionLink?.let { actionHandler.openSubsection(it, navFrom) }
            }, metric = metric, image = null, validImage = image, isSquare = isSquare, navFrom = navFrom, onMediaClick = {
                actionHandler.onItemClick(item, itemView, navFrom)
            })
        }
    }

    fun bindSectionItem(item: FeedItem, itemType: String?, isSquare: Boolean) {
        val feedSection = item.section

        // Without a remote id there is no section to follow or open, so the card is left unbound.
        val section = feedSection.takeIf { feedSection?.remoteid != null }?. let {
            FlipboardManager.instance.syncService.findOrCreateSection(it.remoteid!!, item.feedType, item.title, item.service, item.imageUrl, false)
        } ?: return

        // This path has no view-button action and always reports "pagebox" as the navigation
        // source.
        bindItem(item = item, section = this.section, title = item.title ?: "", followSection = section, itemType = itemType, onButtonClick = null, metric = null, image = item.section?.image, validImage = null, isSquare = isSquare, navFrom = "pagebox", onMediaClick = {
            SectionLinkHandler.forSection(section).navigate(itemView.context, "pagebox")
        })
    }

    private fun bindItem(
        item: FeedItem,
        section: Section,
        title: String,
        followSection: Section?,
        itemType: String?,
        onButtonClick: (() -> Unit)?,
        metric: String?,
        image: Image?,
        validImage: ValidImage?,
        isSquare: Boolean,
        navFrom: String?,
        onMediaClick: () -> Unit
    ) {
        // Detach from the previous item before swapping, so a recycled holder stops reacting to
        // the old item's commentary.
        feedItem?.removeObserver(commentaryObserver)

        this.feedItem = item
        feedItem?.addObserver(commentaryObserver)

        this.itemType = itemType

        updateAspectRatio(isSquare)

        mediaView.setOnClickListener { onMediaClick() }

        if (onButtonClick != null)
            viewButton.setOnClickListener { onButtonClick() }
        else
            viewButton.setOnClickListener(null)

        // This value can be replaced by updateFollowerMetric below for typed, non-bundle items
        // that have profile metrics.
        metricText.setTextOrHide(metric)

        // A ValidImage takes priority; otherwise the plain Image is used, which may be null.
        if (validImage != null) {
            ImageManager.create(itemView.context)
                .withValidImage(validImage)
                .into(mediaView)
        } else {
            ImageManager.create(itemView.context)
                .withImage(image)
                .into(mediaView)
        }

        // With a null type, the label and indicator are not touched and keep their previous state.
        if (itemType != null) {
            typeLabel.setTextOrHide(when (itemType) {
                "magazine" -> itemView.context.getText(R.string.carousel_label_magazine)
                "profile" -> itemView.context.getText(R.string.carousel_label_profile)
                "topic" -> itemView.context.getText(R.string.carousel_label_topic)
                "bundle" -> itemView.context.getText(R.string.featured_magazine)
                else -> null
            })
            typeIndicator.visibility = if (itemType == "bundle" || itemType == "magazine") View.VISIBLE else View.GONE
        }

        titleView.setTextOrHide(
            if (itemType == "topic") {
                // Only topic titles go through formatHeading; other types show the title as given.
                title?.formatHeading()
            } else {
                title
            }
        )

        updateFollowerMetric(item)

        val authorImage = item.authorImage
        if (authorImage != null) {
            authorAvatar.visibility = View.VISIBLE
            ImageManager.create(itemView.context)
                .asCircle()
                .withImage(authorImage)
                .into(authorAvatar)
        } else {
            authorAvatar.visibility = View.GONE
        }

        val description = item.description

        val byline = item.authorDisplayName?.let { displayName ->
            val template = itemView.context.getString(R.string.byline)
            StringFormatter.format(template, displayName)
        }

        // Profiles show their description instead of the author byline
        authorByline.setTextOrHide(if (itemType != "profile") byline else description)

        // Bundles show the view button. Other types show the follow button only when a follow
        // target exists.
        if (itemType != "bundle") {
            viewButton.visibility = View.GONE

            if (followSection != null) {
                followButton.apply {
                    visibility = View.VISIBLE
                    setFrom(navFrom)
                    // The feed id comes from the holder's section, while the followed section is
                    // followSection.
                    setFeedId(section.remoteId)
                    setSection(followSection)
                    active = true
                }
            } else
                followButton.visibility = View.GONE
        } else {
            followButton.visibility = View.GONE
            viewButton.visibility = View.VISIBLE
        }

    }

    /**
     * Square takes priority over compact; for example, a compact square card still becomes 1:1. A
     * compact non-square card keeps the layout's own width and ratio.
     */
    private fun updateAspectRatio(isSquare: Boolean) {
        val layoutParams = itemView.layoutParams
        if (isSquare) {
            layoutParams.width = itemView.context.resources.getDimensionPixelSize(R.dimen.carousel_item_width_square)
            val mediaLayoutParams = mediaView.layoutParams as ConstraintLayout.LayoutParams
            mediaLayoutParams.dimensionRatio = "1:1"
        } else if (!compact) {
            layoutParams.width = itemView.context.resources.getDimensionPixelSize(R.dimen.carousel_item_width)
            val mediaLayoutParams = mediaView.layoutParams as ConstraintLayout.LayoutParams
            mediaLayoutParams.dimensionRatio = "4:5"
        }
    }

    /**
     * The metric text changes only for a non-null, non-bundle type with profile metrics. In that
     * case it shows the "follower" metric, or is hidden if there is none.
     */
    private fun updateFollowerMetric(feedItem: FeedItem) {
        val profileMetrics = feedItem.commentary.profileMetrics

        if (itemType != null && itemType != "bundle" && profileMetrics != null) {
            val followerMetric = profileMetrics.find { metric ->
                metric.type == "follower"
            }

            val str = followerMetric?.let { MetricFormatter.format(itemView.context, it) }
            metricText.setTextOrHide(str)
        }
    }

}
