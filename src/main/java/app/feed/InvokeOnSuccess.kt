/*
 * Adapts a no-argument action into a result callback that runs it for any result, without checking
 * success.
 */
package app.feed

import flipboard.model.FlapObjectResult

internal class InvokeOnSuccess(private val action: () -> Unit) : (FlapObjectResult<*>) -> Unit {
    override fun invoke(result: FlapObjectResult<*>) {
        action()
    }
}
