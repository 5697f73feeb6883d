/*
 * Function that ignores its argument and returns null for every input.
 */
package app.commentary

internal object NullFlipsKeyProvider : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
