/*
 * Mirrors a Boolean into a caller-owned set of links: true puts this link in, false takes it out,
 * and repeating a value changes nothing.
 */
package flipboard.gui.section

import flipboard.model.FeedSectionLink

private class FeedSectionLinkToggleAlt(
    private val links: MutableSet<FeedSectionLink>,
    private val link: FeedSectionLink,
) : (Boolean) -> Unit {

    override fun invoke(value: Boolean) = setLinkSelectedAlt(value)

    fun setLinkSelectedAlt(isSelected: Boolean) {
        if (isSelected) {
            links.add(link)
        } else {
            links.remove(link)
        }
    }
}
