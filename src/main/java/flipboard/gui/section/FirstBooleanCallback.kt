/*
 * Passes a single Boolean into the first slot of a two-flag callback, with false fixed for the
 * second.
 */
package flipboard.gui.section

private class FirstBooleanCallback(
    private val callback: (Boolean, Boolean) -> Unit,
) : (Boolean) -> Unit {

    override fun invoke(value: Boolean) = onFirstChanged(value)

    fun onFirstChanged(value: Boolean) = callback(value, false)
}
