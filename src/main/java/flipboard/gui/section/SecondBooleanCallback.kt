package flipboard.gui.section

internal class SecondBooleanCallback(
    private val callback: (Boolean, Boolean) -> Unit,
) : (Boolean) -> Unit {

    override fun invoke(value: Boolean) = onSecondChanged(value)

    /**
     * Forwards value as the second argument; the first is always false.
     */
    fun onSecondChanged(value: Boolean) = callback(false, value)
}
