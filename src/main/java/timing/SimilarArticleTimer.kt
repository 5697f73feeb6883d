package timing

import flipboard.service.config

/** How long after an article is opened a similar one is offered in its feed. */
object SimilarArticleTimer {
    /** Seconds to wait, from the server config; negative means similar articles are off. */
    @JvmStatic
    fun delaySeconds(): Long = config.similarArticleDelaySeconds
}
