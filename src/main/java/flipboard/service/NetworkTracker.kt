package flipboard.service

import app.feed.LogCategory

/**
 * Records the URLs the app requests, newest last, for the network debug log. Only the latest
 * [MAX_URLS] are kept.
 */
class NetworkTracker {
    private val log = LogCategory.create("network")
    private val urls = ArrayDeque<String>()

    fun trackNetworkUrl(url: String) {
        synchronized(urls) {
            if (urls.size == MAX_URLS) urls.removeFirst()
            urls.addLast(url)
        }
        log.debug { "request: $url" }
    }

    /** The tracked URLs, oldest first. */
    val recentUrls: List<String>
        get() = synchronized(urls) { urls.toList() }

    companion object {
        const val MAX_URLS = 200
    }
}
