/*
 * Error consumer that passes every throwable to the database cursor singleton's error log.
 */
package flipboard.gui.board

import app.feed.DatabaseCursor

internal object LogErrorHandler : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        DatabaseCursor.getInstance().logError(e)
    }
}
