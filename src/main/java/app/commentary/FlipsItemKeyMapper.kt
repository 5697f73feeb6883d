/*
 * Turns a per-comment content-type function into a lookup by index over a fixed list.
 */
package app.commentary

import com.flipboard.data.models.Commentary

internal class FlipsItemKeyMapper(
    private val contentTypeOf: (Commentary) -> Any?,
    private val items: List<Commentary>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = getItem(index)

    fun getItem(index: Int): Any? {
        // An index outside items throws IndexOutOfBoundsException.
        return contentTypeOf(items[index])
    }
}
