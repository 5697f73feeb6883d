/*
 * File-private navigation entries: a bare index, or a Section with an enabled flag.
 */
package flipboard.gui.board

import flipboard.service.Section

private sealed class NavItem {
    class IndexItem(val index: Int) : NavItem()

    class SectionItem(
        val section: Section,
        val enabled: Boolean
    ) : NavItem()
}
