/*
 * Sealed base for section list rows, each with a fixed viewType number.
 */
package flipboard.gui.section

sealed class SectionListItem(val viewType: Int)
