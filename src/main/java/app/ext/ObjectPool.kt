/*
 * Keeps at most capacity of the most recently added objects and evicts the oldest once an addition
 * overflows.
 */
package app.ext

class ObjectPool(private val capacity: Int) {

    private val items = ArrayList<Any>(capacity + 1)

    fun getItems() = items

    @Synchronized
    fun add(reusable: Any) {
        items.add(reusable)

        if (items.size > capacity) {
            items.removeAt(0)
        }
    }
}
