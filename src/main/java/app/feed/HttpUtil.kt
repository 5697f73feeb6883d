package app.feed

import android.content.Context
import android.util.Pair
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.CacheControl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import java.io.File
import java.io.IOException
import java.util.Optional

/**
 * Plain HTTP downloads through a given client, and lookups in that client's disk cache.
 */
object HttpUtil {

    /**
     * A folder for a disk cache. With [preferExternal] the app's external cache folder is used when
     * the storage is there, so large caches stay off the internal storage.
     */
    @JvmStatic
    fun getCacheDir(context: Context, name: String, preferExternal: Boolean): File {
        val root = (if (preferExternal) context.externalCacheDir else null) ?: context.cacheDir
        val dir = File(root, name)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    /**
     * Fetches [url] on the IO thread. The stream gives the body of a successful response, which
     * the subscriber must close; any other status is an error.
     */
    @JvmStatic
    fun download(url: String, client: OkHttpClient): Observable<ResponseBody> = Observable.fromCallable {
        val response = client.newCall(Request.Builder().url(url).build()).execute()
        successfulBody(response, url)
    }.subscribeOn(Schedulers.io())

    /**
     * Fetches [url] on the IO thread and reads it whole: the bytes and their content type. A body
     * without a content type gives an empty value.
     */
    @JvmStatic
    fun downloadBytes(url: String, client: OkHttpClient): Observable<Optional<Pair<ByteArray, String>>> =
        download(url, client).map { body ->
            body.use {
                val contentType = it.contentType()?.toString()
                val bytes = it.bytes()
                if (contentType != null) Optional.of(Pair(bytes, contentType)) else Optional.empty()
            }
        }

    /** Whether the client's disk cache holds a usable response for [url]. No network is used. */
    @JvmStatic
    fun isCached(url: String, client: OkHttpClient): Boolean =
        cachedCall(url, client)?.use { it.isSuccessful } ?: false

    /** The bytes and content type of the cached response for [url], or null when none is cached. */
    @JvmStatic
    fun getCachedBytes(url: String, client: OkHttpClient): Pair<ByteArray, MediaType>? =
        cachedCall(url, client)?.use { response ->
            val body = response.body
            val contentType = body?.contentType()
            if (response.isSuccessful && body != null && contentType != null) Pair(body.bytes(), contentType) else null
        }

    // With FORCE_CACHE, OkHttp answers from the cache alone, or with a 504 when it has nothing.
    private fun cachedCall(url: String, client: OkHttpClient): Response? {
        if (client.cache == null) return null
        return try {
            client.newCall(Request.Builder().url(url).cacheControl(CacheControl.FORCE_CACHE).build()).execute()
        } catch (e: IOException) {
            null
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    private fun successfulBody(response: Response, url: String): ResponseBody {
        val body = response.body
        if (!response.isSuccessful || body == null) {
            response.close()
            throw IOException("HTTP ${response.code} for $url")
        }
        return body
    }
}
