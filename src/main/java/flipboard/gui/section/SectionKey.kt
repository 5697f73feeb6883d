/*
 * Identifies a section together with a version number.
 */
package flipboard.gui.section

class SectionKey(val sectionId: String, val version: Long)
