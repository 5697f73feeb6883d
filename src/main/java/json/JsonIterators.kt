package json

object JsonIterators {
    /**
     * Lets a for-loop or Observable.fromIterable walk the items once; the stream is closed after
     * the last one. Null gives no items.
     */
    @JvmStatic
    fun <T> toIterable(items: ItemIterator<T>?): Iterable<T> = Iterable {
        if (items == null) {
            emptyList<T>().iterator()
        } else {
            object : Iterator<T> {
                override fun hasNext(): Boolean = items.hasNext().also { if (!it) items.close() }
                override fun next(): T = items.next()
            }
        }
    }
}
