/*
 * Ignores the action result and calls the setter with true and false.
 */
package flipboard.gui.section

import util.ActionResult

internal class BooleanPairInvokeAction(
	private val setter: (Boolean, Boolean) -> Unit,
) : (ActionResult) -> Unit {
	override fun invoke(it: ActionResult) {
		setter(true, false)
	}
}
