package flipboard.gui.section.item

/** How a discovery module lays out its tiles: a sideways-scrolling row or a fixed grid. */
enum class DiscoveryModuleDisplayStyle {
    CAROUSEL,
    GRID
}
