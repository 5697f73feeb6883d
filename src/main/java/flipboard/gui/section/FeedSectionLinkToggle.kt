/*
 * Turns a checked or unchecked Boolean into membership of one feed section link in a shared set:
 * true adds the link and false removes it.
 */
package flipboard.gui.section

import flipboard.model.FeedSectionLink

private class FeedSectionLinkToggle(
    val links: MutableSet<FeedSectionLink>,
    val link: FeedSectionLink
) : (Boolean) -> Unit {

    override fun invoke(value: Boolean) = setLinkSelected(value)

    fun setLinkSelected(isSelected: Boolean) {
        if (isSelected) {
            links.add(link)
        } else {
            links.remove(link)
        }
    }
}
