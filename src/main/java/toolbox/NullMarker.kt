package toolbox

/**
 * Stands for "no value" in an Rx stream, which cannot carry null; filter it out before use.
 */
object NullMarker {
    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun <T> value(): T = this as T
}
