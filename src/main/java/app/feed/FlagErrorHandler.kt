/*
 * Error callback that logs a warning naming the item it failed to flag, only when the main log
 * category is enabled; the throwable itself is not logged.
 */
package app.feed

import android.util.Log

internal class FlagErrorHandler(private val itemId: String?) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        with(LogCategory.main) {
            if (isEnabled) {
                Log.w(LogCategory.tag, "failed to flag $itemId")
            }
        }
    }
}
