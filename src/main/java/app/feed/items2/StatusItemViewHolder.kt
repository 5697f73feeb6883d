/*
 * Binds a status entry to one of three inflated card layouts. It shows numbered, section-linked
 * text, an optional embedded-item preview and a footer. The factory picks the layout from the view
 * type and drops the footer for the section variant. The constructor wires title, content and
 * footer holders and the click handlers once. Each `bind` stores the current entry, which those
 * handlers read, and then sets text, visibility and images, so `bind` must run before any click.
 */
package app.feed.items2

import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ext.getColorCompat
import app.ext.setTextOrHide
import app.feed.linkifySections
import app.feed.ImageManager
import app.feed.SectionActions
import app.feed.items.YoutubeVideoItem
import res.ColorRes
import res.DrawableRes
import res.IdRes
import res.LayoutRes
import res.StringRes
import flipboard.gui.FLMediaView
import flipboard.model.FeedItem
import flipboard.service.Section

internal class StatusItemViewHolder private constructor(
    section: Section,
    view: View,
    private val actionHandler: SectionActions,
    simplifiedStatus: Boolean,
) : BaseViewHolder(view) {
    
    private val statusTextContainer: View = view.findViewById(IdRes.package_item_status_text_container)
    private val statusNumber: TextView = view.findViewById(IdRes.package_item_status_number)
    private val statusText: TextView = view.findViewById(IdRes.package_item_status_text)
    private val embeddedContainer: View = view.findViewById(IdRes.package_item_status_embedded_container)
    private val embeddedTitle: TextView = view.findViewById(IdRes.package_item_status_embedded_title)
    /**
     * Nullable because `findViewById` returns null in layouts that lack this view.
     */
    private val mediaView: FLMediaView? = view.findViewById(IdRes.package_item_status_media)
    private val embeddedPublisher: TextView = view.findViewById(IdRes.package_item_status_embedded_publisher_name)
    private val embeddedImage: FLMediaView = view.findViewById(IdRes.package_item_status_embedded_image)
    // Layouts without a separate image container fall back to the image itself
    private val embeddedImageContainer: View =
        view.findViewById<View>(IdRes.package_item_status_embedded_image_container) ?: embeddedImage
    private val titleHolder: TitleHolder
    private val contentHolder: ContentHolder
    private val footerHolder: FooterHolder?
    private lateinit var statusItem: StatusItem
    
    init {
        titleHolder = TitleHolder(
            view,
            actionHandler = actionHandler,
            hideCarouselTitleBar = true,
            hideShowMoreContext = false
        )
        contentHolder = ContentHolder(
            section = section,
            view,
            actionHandler = actionHandler,
            withPadding = false
        )
        // The section variant is built with `simplifiedStatus` true and has no footer.
        footerHolder = if (simplifiedStatus) null else FooterHolder(view, actionHandler)
        
        // Reads the lateinit `statusItem`, so a click before the first `bind` would throw.
        view.setOnClickListener {
            actionHandler.onItemClick(
                statusItem.statusItem,
                itemView = view,
                navFrom = "layout"
            )
        }
        // A long press opens the menu of the item the card shows (the embedded one, if any).
        view.setOnLongClickListener { actionHandler.showItemOverflow(statusItem.item.payload, view, view, false, false, true); true }
        // Does nothing when the current entry has no embedded item.
        embeddedContainer.setOnClickListener { embeddedItemView ->
            statusItem.embedded?.let {
                actionHandler.onItemClick(item = it.item, itemView = embeddedItemView, navFrom = "layout")
            }
        }
    }
    
    override fun bind(packageItem: ItemLayoutConfig, section: Section) {
        // Any other config type throws a ClassCastException here.
        packageItem as StatusItem
        statusItem = packageItem
        
        titleHolder.bind(statusItem)
        // Content always comes from the status payload, not from the embedded item.
        contentHolder.bind(statusItem.statusItem.payload as FeedItem, statusItem.isFullWidth())
        // A null embedded item is passed through to the footer as is.
        footerHolder?.bind(statusItem.embedded?.item)
        
        statusNumber.setTextOrHide(packageItem.numberLabel)
        val context = itemView.context
        var contentText: String? = packageItem.text
        if (Patterns.WEB_URL.matcher(packageItem.text).matches()) {
            contentText = null
        }
        // Section links are coloured with the link colour, and tapping one opens that subsection
        // through the action handler.
        val spannedText = contentText?.let {
            it.linkifySections(
                packageItem.links,
                getColorCompat(context, ColorRes.link)
            ) { sectionLink ->
                actionHandler.openSubsection(sectionLink)
            }
        }
        statusText.text = spannedText
        // Hides the text container when the text was dropped, was empty or was only whitespace.
        statusTextContainer.visibility = if (spannedText.isNullOrBlank()) {
            View.GONE
        } else {
            View.VISIBLE
        }
        
        val fi = packageItem.embedded
        if (fi != null) {
            embeddedContainer.visibility = View.VISIBLE
            embeddedTitle.text = fi.subtitle
            // YouTube items get their label formatted with the YouTube source name. A missing
            // label becomes empty first, and the result is trimmed of surrounding whitespace.
            val publisherLabel = if (fi.item is YoutubeVideoItem) {
                val label = fi.label ?: ""
                context.getString(
                    StringRes.label_on_source,
                    label,
                    context.getString(StringRes.youtube)
                ).trim()
            } else {
                fi.label
            }
            embeddedPublisher.text = publisherLabel
            // Hides the container, not just the image, so no empty frame is left when there is no
            // image.
            if (fi.image != null) {
                embeddedImageContainer.visibility = View.VISIBLE
                ImageManager.create(context).withValidImage(fi.image).into(embeddedImage)
            } else {
                embeddedImageContainer.visibility = View.GONE
            }
            // Only layouts that contain the media view show the embedded hero image, drawn as a
            // circle with a placeholder.
            if (mediaView != null) {
                val image = fi.heroImage
                if (image == null) {
                    mediaView.visibility = View.GONE
                } else {
                    mediaView.visibility = View.VISIBLE
                    ImageManager.create(context)
                        .asCircle()
                        .placeholderRes(DrawableRes.image_placeholder)
                        .withValidImage(image)
                        .into(mediaView)
                }
            }
            // With an embedded preview the text is capped at 3 lines instead of 10.
            statusText.maxLines = 3
        } else {
            embeddedContainer.visibility = View.GONE
            // Only an embedded item's image fills the media view.
            mediaView?.visibility = View.GONE
            statusText.maxLines = 10
        }
    }
    
    companion object Factory {
        fun create(
            section: Section,
            viewType: ViewType,
            parent: ViewGroup,
            actionHandler: SectionActions
        ): StatusItemViewHolder {
            // COMPOSE, MEDIUM and any other type fall back to the medium layout.
            val layout = when (viewType) {
                ViewType.ITEM_STATUS_SECTION ->
                    LayoutRes.package_item_status_section
                
                ViewType.ITEM_STATUS_SMALL ->
                    LayoutRes.package_item_status_small
                
                else ->
                    LayoutRes.package_item_status_medium
            }
            // Passing `false` lets the RecyclerView attach the view later while still using the
            // parent's layout params.
            val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
            return StatusItemViewHolder(
                section,
                view,
                actionHandler,
                simplifiedStatus = viewType == ViewType.ITEM_STATUS_SECTION
            )
        }
    }
}
