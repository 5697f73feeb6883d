/*
 * A (Boolean) -> Unit that ignores its argument, for places that need no reaction.
 */
package flipboard.gui.board

internal object NoOpBooleanConsumer : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {}
}
