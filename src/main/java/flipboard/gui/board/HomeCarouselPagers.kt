/*
 * Shared database cursor created under the name "home carousel pager".
 */
package flipboard.gui.board

import app.feed.DatabaseCursor

val homeCarouselPager: DatabaseCursor = DatabaseCursor.create("home carousel pager")
