/*
 * Wraps a carousel or grid discovery module in a card that is not itself a view. It picks the
 * layout from the display style and, for carousels, from the page template. Binding, the item and
 * visibility changes all go to the inner module view, while getView returns the inflated root.
 */
package flipboard.gui.section.item

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import flipboard.gui.section.SectionPageTemplates
import flipboard.gui.section.SectionViewUsageTracker
import flipboard.model.FeedItem
import flipboard.model.SectionPageTemplate
import flipboard.service.Section
import interfaces.ItemBindable
import res.R

/**
 * Wraps a Discovery Module Carousel or Grid view.
 */
class DiscoveryModuleWrapper constructor(
    context: Context,
    group: ViewGroup?,
    usageTracker: SectionViewUsageTracker?,
    template: SectionPageTemplate?,
    discoveryModuleDisplayStyle: DiscoveryModuleDisplayStyle
) : FeedCardView, ItemBindable {
    private val view: View
    private val delegate: BaseSectionItemView

    init {
        when (discoveryModuleDisplayStyle) {
            DiscoveryModuleDisplayStyle.CAROUSEL -> {
                // Only the single-carousel template gets the single layout. Any other template,
                // including null, uses the standard carousel layout.
                val layoutId = when (template) {
                    SectionPageTemplates.discoveryCarouselTemplate() -> R.layout.discovery_mod_carousel_single
                    else -> R.layout.discovery_mod_carousel
                }
                // Inflated against group without attaching, so the parent's layout params apply
                // but the view is not added to it.
                val itemView = LayoutInflater.from(context).inflate(layoutId, group, false)
                view = itemView
                // Every layout used here must hold a BaseSectionItemView subclass under this id,
                // or this assignment fails.
                delegate = itemView.findViewById(R.id.discovery_module_view)
            }
            DiscoveryModuleDisplayStyle.GRID -> {
                val itemView = LayoutInflater.from(context).inflate(R.layout.discovery_mod_grid, group, false)
                view = itemView
                delegate = itemView.findViewById(R.id.discovery_module_view)
            }
        }
        // The tracker is handed to the inner view once, here, since only that view reports item
        // views.
        delegate.sectionViewUsageTracker = usageTracker
    }

    override fun bind(
        previousSection: Section?,
        section: Section,
        item: FeedItem
    ) {
        delegate.bind(previousSection, section, item)
    }

    override fun getView(): View {
        return view
    }

    override val item: FeedItem
        get() = delegate.item

    override fun supportsFullBleed(): Boolean {
        return false
    }

    override fun setContentTopPadding(height: Int): Boolean {
        return false
    }

    override fun setVisibleToUser(visibleToUser: Boolean): Boolean {
        return delegate.setVisibleToUser(visibleToUser)
    }
}
