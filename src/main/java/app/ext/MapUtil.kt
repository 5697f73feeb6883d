package app.ext

/**
 * Reads nested maps out of parsed JSON, where every object is a Map<String, Any?>.
 */
object MapUtil {
    /**
     * The map stored under [key], or an empty map when [map] is null, the key is absent or its
     * value is not a map.
     */
    @JvmStatic
    fun getMap(map: Map<String, Any?>?, key: String?): MutableMap<String, Any?> {
        val value = map?.get(key)
        if (value !is Map<*, *>) return mutableMapOf()
        @Suppress("UNCHECKED_CAST")
        return if (value is MutableMap<*, *>) value as MutableMap<String, Any?> else (value as Map<String, Any?>).toMutableMap()
    }
}
