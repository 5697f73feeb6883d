package util

/**
 * Spare objects kept per key for reuse: at most [maxPerKey] per key, with room for
 * [initialPerKey] made up front.
 */
class ObjectPool<K>(private val initialPerKey: Int, private val maxPerKey: Int) {
    private val pools = HashMap<K, ArrayList<Any>>()

    /** A pooled object of [type] under [key], taken out of the pool, or null when none is left. */
    fun <T> get(key: K, type: Class<T>): T? {
        val pool = pools[key] ?: return null
        val index = pool.indexOfLast { type.isInstance(it) }
        return if (index == -1) null else type.cast(pool.removeAt(index))
    }

    /** Keeps [value] under [key] unless that pool is full. */
    fun put(key: K, value: Any) {
        val pool = pools.getOrPut(key) { ArrayList(initialPerKey) }
        if (pool.size < maxPerKey) pool.add(value)
    }
}
