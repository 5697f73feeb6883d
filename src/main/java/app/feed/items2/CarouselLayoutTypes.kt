package app.feed.items2

import app.feed.items.BaseItem.ItemSize

object CarouselLayoutTypes {
    /**
     * The size a card gets when its item names none.
     */
    fun defaultItemSize(): ItemSize = ItemSize.Medium
}
