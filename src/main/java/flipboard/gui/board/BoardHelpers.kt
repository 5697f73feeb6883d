package flipboard.gui.board

import java.net.URLEncoder

/**
 * Helpers shared by the board and ad views.
 */
object BoardHelpers {
    /**
     * Encodes targeting extras as one custom-parameters string, "key=value&key2=a,b": keys and
     * values URL-encoded, a list or array value joined with commas, null values left out.
     */
    @JvmStatic
    fun encodeExtras(extras: Map<String, Any?>): String {
        return extras.entries
            .filter { it.value != null }
            .joinToString("&") { (key, value) ->
                val text = when (value) {
                    is Iterable<*> -> value.filterNotNull().joinToString(",")
                    is Array<*> -> value.filterNotNull().joinToString(",")
                    else -> value.toString()
                }
                "${encode(key)}=${encode(text)}"
            }
    }

    private fun encode(text: String): String = URLEncoder.encode(text, "UTF-8")
}
