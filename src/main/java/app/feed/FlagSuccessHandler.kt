/*
 * Success callback for a flag request that checks the response's success flag. A true flag logs an
 * info line on SocialHelper's logger, while a false one logs a failure warning on the main
 * category; each log happens only when its category is enabled.
 */
package app.feed

import android.util.Log

import flipboard.model.flapresponse.FlipboardBaseResponse

internal class FlagSuccessHandler(private val itemId: String?) : (FlipboardBaseResponse) -> Unit {
    override fun invoke(response: FlipboardBaseResponse) {
        if (response.success) {
            with(SocialHelper.getLogger()) {
                if (isEnabled) {
                    // The tag is the base tag for the main category, and the base tag plus the
                    // category name otherwise.
                    Log.i(if (this === LogCategory.main) LogCategory.tag else (LogCategory.tag + ": " + name),
                            "successfully flagged item $itemId")
                }
            }
        } else {
            // A reply with success false is treated like a failure and logged with the same
            // warning as FlagErrorHandler.
            with(LogCategory.main) {
                if (isEnabled) {
                    Log.w(LogCategory.tag, "failed to flag $itemId")
                }
            }
        }
    }
}
