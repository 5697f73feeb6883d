package app.feed.items2

import flipboard.service.FLAdManager

/**
 * An ad card placed between the feed's items. A "no-ad" slot holds its place but shows nothing.
 */
class AdItem(val adHolder: FLAdManager.AdHolder, val width: Int) :
    ItemLayoutConfig(ViewType.AD, false, false, false), Selectable {

    private var selected = false

    val isEmptySlot: Boolean get() = adHolder.ad.ad_type == "no-ad"

    val drift: Int get() = adHolder.drift

    override fun setSelected(value: Boolean) {
        selected = value
    }

    override fun isSelected(): Boolean = selected
}
