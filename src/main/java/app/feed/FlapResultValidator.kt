/*
 * Stream mapping step that passes a successful string result through unchanged and throws when
 * success is false, turning an unsuccessful reply into a stream error.
 */
package app.feed

import flipboard.model.FlapObjectResult

internal object FlapResultValidator : (FlapObjectResult<String>) -> FlapObjectResult<String> {
    override fun invoke(result: FlapObjectResult<String>): FlapObjectResult<String> {
        if (!result.success) {
            throw RuntimeException("Flap returned false")
        }

        return result
    }
}
