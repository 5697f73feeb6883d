package flipboard.gui.section.item

/** The shape of a discovery module's tiles, in the order of the tileType attribute's values. */
enum class TileType {
    STANDARD_SQUARE,
    TALL
}
