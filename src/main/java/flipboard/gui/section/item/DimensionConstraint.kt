package flipboard.gui.section.item

/**
 * Which side of a square tile is fixed (the other follows it), in the order of the
 * dimensionConstrained attribute's values.
 */
enum class DimensionConstraint {
    HEIGHT,
    WIDTH
}
