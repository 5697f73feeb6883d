/*
 * Ignores the tapped row and always reports false, then true, to the wrapped two-flag callback.
 */
package flipboard.gui.section

import util.ActionItemViewHolder

private class SelectionCallbackTrue(
    private val callback: (Boolean, Boolean) -> Unit
) : (ActionItemViewHolder) -> Unit {

    override fun invoke(it: ActionItemViewHolder) = notifyDefaultSelection(it)

    fun notifyDefaultSelection(it: ActionItemViewHolder) = callback(
        false,
        true
    )
}
