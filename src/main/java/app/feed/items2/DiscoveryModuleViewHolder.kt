/*
 * Wraps a DiscoveryModuleWrapper as a feed card: create builds the wrapper in carousel style, the
 * wrapper's view becomes the holder's view, and bind hands the wrapper the group's payload.
 * Whether the wrapper is visible follows only the view's window attachment, not bind.
 */
package app.feed.items2

import android.view.View
import android.view.ViewGroup
import flipboard.gui.section.SectionViewUsageTracker
import flipboard.gui.section.item.DiscoveryModuleDisplayStyle
import flipboard.gui.section.item.DiscoveryModuleWrapper
import flipboard.service.Section

/**
 * The card of a discovery module: a carousel of tiles, told it is visible while attached so that it
 * reports the tiles scrolled into view.
 */
class DiscoveryModuleViewHolder private constructor(
    private val wrapper: DiscoveryModuleWrapper
) : BaseViewHolder(wrapper.getView()) {

    /**
     * The listener lives as long as the holder, so a holder rebound while still attached stays
     * marked visible.
     */
    init {
        itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                wrapper.setVisibleToUser(true)
            }

            override fun onViewDetachedFromWindow(v: View) {
                wrapper.setVisibleToUser(false)
            }
        })
    }

    override fun bind(packageItem: ItemLayoutConfig, section: Section) {
        packageItem as DiscoveryModuleItem
        // Any item other than a DiscoveryModuleItem makes the cast throw ClassCastException.
        wrapper.bind(null, section, packageItem.group.payload)
    }

    companion object {
        fun create(parent: ViewGroup, usageTracker: SectionViewUsageTracker?): DiscoveryModuleViewHolder =
            DiscoveryModuleViewHolder(
                DiscoveryModuleWrapper(parent.context, parent, usageTracker, null, DiscoveryModuleDisplayStyle.CAROUSEL)
            )
    }
}
