/*
 * Holds one top-level value made by DatabaseCursor.create with the name section_view_fragment.
 */
package flipboard.gui.section

import app.feed.DatabaseCursor

val viewFragmentKey = DatabaseCursor.create("section_view_fragment")
