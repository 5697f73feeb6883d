/*
 * Declares a selection flag that implementers store and report.
 */
package app.feed.items2

interface Selectable {
    fun setSelected(value: Boolean)
    fun isSelected(): Boolean
}
