/*
 * Adding a section already present or removing one that is absent leaves the set unchanged, so
 * repeated checkbox states are harmless.
 */
package flipboard.gui.section

import flipboard.service.Section

// Callback: toggle section in/out of set
internal class SectionSelectionToggleCallback(private val set: MutableSet<Section>, private val section: Section) : (Boolean) -> Unit {
	override fun invoke(isChecked: Boolean) {
		if (isChecked) {
			set.add(section)
		} else {
			set.remove(section)
		}
	}
}
