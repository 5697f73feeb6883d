/*
 * Check for report-user replies that throws when success is false, so an unsuccessful reply
 * surfaces as a stream error.
 */
package app.feed

import flipboard.model.flapresponse.FlipboardBaseResponse

internal object ReportUserResponseCheck : (FlipboardBaseResponse) -> Unit {
    override fun invoke(response: FlipboardBaseResponse) {
        if (!response.success) {
            throw RuntimeException("Report user failed!")
        }
    }
}
