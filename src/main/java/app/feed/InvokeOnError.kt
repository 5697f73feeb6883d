/*
 * Adapts a no-argument action into an error callback that runs the action and ignores the
 * throwable.
 */
package app.feed

internal class InvokeOnError(private val action: () -> Unit) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        action()
    }
}
