package app.feed

import okhttp3.Interceptor
import okhttp3.Response
import java.util.concurrent.TimeUnit

/**
 * A network interceptor for image downloads: an image the server marks as not to be stored is
 * still kept in the image disk cache for a while, so that cache lookups (load on demand) find
 * images the user has already seen.
 */
class ImageNetworkInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        val cacheControl = response.cacheControl
        if (!response.isSuccessful || !(cacheControl.noStore || cacheControl.noCache || cacheControl.maxAgeSeconds <= 0)) {
            return response
        }
        return response.newBuilder()
            .removeHeader("Pragma")
            .header("Cache-Control", "public, max-age=$CACHE_SECONDS")
            .build()
    }

    private companion object {
        val CACHE_SECONDS = TimeUnit.DAYS.toSeconds(7)
    }
}
