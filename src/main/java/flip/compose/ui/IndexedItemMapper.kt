/*
 * Maps a list index to whatever onClick returns for the item at that index. An index outside items
 * throws IndexOutOfBoundsException before onClick runs.
 */
package flip.compose.ui

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

class IndexedItemMapper(
    private val onClick: (Any?) -> Any?,
    private val items: List<Any?>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
    fun getIndex(index: Int): Any? {
        val item = items[index]
        return onClick(item)
    }

    override fun invoke(p1: Int): Any? {
        return getIndex(index = p1)
    }
}
