/*
 * Turns an index into onClick applied to that element of items, which gives a value for each
 * position. An out-of-range index throws before onClick is reached.
 */
package flip.compose.ui

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

class IndexedKeyMapper(
    private val onClick: (Any?) -> Any?,
    private val items: List<Any?>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
    fun getIndex(index: Int): Any? {
        val element = items[index]
        return onClick(element)
    }

    override fun invoke(index: Int): Any? = getIndex(index)
}
