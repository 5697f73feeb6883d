package feed

import java.net.URLEncoder

object FeedUtils {
    /** A feed id made safe to send as one value: URL-encoded, or null when there is none. */
    fun encodeId(id: String?): String? = id?.let { URLEncoder.encode(it, "UTF-8") }
}
