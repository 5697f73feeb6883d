/*
 * Supplies a fixed three-item array used as sample choices in test dialogs.
 */
package app.preference.internal

object ChoiceOptions {
    private val CHOICES: Array<String> = arrayOf("one", "two", "three")

    val choices: Array<String>
        get() {
            return CHOICES
        }
}
