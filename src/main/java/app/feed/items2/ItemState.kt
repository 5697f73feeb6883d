package app.feed.items2

/**
 * A card holding one item, with its layout and selection state.
 */
abstract class ItemState<T>(
    type: ViewType,
    val item: T,
    selected: Boolean,
    val isFullPage: Boolean,
) : ItemLayoutConfig(type, true, true, false) {
    open var isSelected: Boolean = selected
}
