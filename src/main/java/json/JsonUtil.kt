package json

object JsonUtil {
    /** The value as JSON, or null when it cannot be serialized. */
    @JvmStatic
    fun toJson(value: Any?): String? = try {
        JsonMapper.toJson(value)
    } catch (e: Exception) {
        null
    }
}
