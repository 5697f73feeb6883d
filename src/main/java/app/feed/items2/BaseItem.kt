/*
 * Wraps an item of type T as a layout entry. It passes the view type and span flag to
 * ItemLayoutConfig and keeps a settable selection flag and a fixed full-width flag.
 */
package app.feed.items2

import flipboard.model.FeedItem

abstract class BaseItem<T: app.feed.items.BaseItem<FeedItem>>(
    viewType: ViewType,
    val item: T,
    private val fullWidth: Boolean,
    singleSpan: Boolean = false,
) : ItemLayoutConfig(viewType,
    singleSpan,
    true,
    true), FullWidthItem, Selectable {
    
    private var selected = false
    
    override fun setSelected(value: Boolean) {
        selected = value
    }
    
    override fun isSelected(): Boolean = selected
    
    override fun isFullWidth(): Boolean = fullWidth
}
