/*
 * Chooses how a video should be played and keeps a locally cached set of FTV cookies.
 * resolveVideoType decides the player from the URL host, the service name, a video ID and
 * isAllowedVideo's extension and MIME-type checks against config. refreshFtvCookies gates a
 * background fetch on the FTV setting, the cache contents and a one-day interval. fetchCookieNames
 * runs on an IO thread, and its result is written to global shared preferences together with a
 * fetch timestamp, which getCachedFtvSet later reads.
 */
package app.feed

import android.net.Uri
import app.ext.observeOnMainThread
import app.ext.subscribeOnIo
import app.rx.ActionCallback
import io.reactivex.rxjava3.core.Observable
import flipboard.service.ConfigRepository
import flipboard.service.FlipboardManager
import flipboard.service.globalSharedPrefs
import okhttp3.Request
import java.util.concurrent.TimeUnit

/**
 * Chooses the player for a video and keeps the cached set of FTV cookies.
 */
object FtvVideoRouter {

    /**
     * One day, 86,400,000 ms, between routine cookie refreshes.
     */
    private val fetchIntervalMillis: Long = TimeUnit.DAYS.toMillis(1)

    /**
     * usageName holds the label reported for each player choice.
     */
    enum class VideoPlayerType(val usageName: String) {
        NATIVE("watchview"), YOUTUBE_API("youtubeApi"), YOUTUBE_APP("youtubeApp"),
        YOUTUBE_WEBVIEW("youtubeWebview"), WEBVIEW("webview"), INVALID("invalid")
    }

    @JvmStatic
    fun isLoggedOut() = !FlipboardManager.instance.userService.isLoggedIn &&
            !FlipboardManager.instance.userService.isAmazonUser

    fun resolveVideoType(url: String?, mimeType: String?, service: String?, videoID: String?): VideoPlayerType {
        url ?: return VideoPlayerType.INVALID
        val videoUri = Uri.parse(url)
        val host = videoUri.host

        // YouTube is checked first, so a YouTube URL never reaches the native or webview branches.
        val isYoutube = service == "youtube" || host?.contains("youtube.com") == true
        return when {
            isYoutube -> when (YoutubeTracker.determineScheme()) {
                1    -> VideoPlayerType.YOUTUBE_APP
                2    -> VideoPlayerType.YOUTUBE_API
                else -> VideoPlayerType.YOUTUBE_WEBVIEW
            }
            // This check comes before the host check, so a video on that host with an allowed
            // extension or MIME type still plays natively.
            videoID != null || isAllowedVideo(videoUri, mimeType) -> VideoPlayerType.NATIVE
            host?.contains("feedhost.example") == true -> VideoPlayerType.INVALID
            else -> VideoPlayerType.WEBVIEW
        }
    }

    fun isAllowedVideo(videoUri: Uri, mimeType: String?): Boolean {
        val allowedExtensions = ConfigRepository.config.allowedVideoFileExtensions
        // Extensions are matched with a case-sensitive endsWith on the path; a URI with no path
        // fails this check.
        val matchesVideoExtension = videoUri.path?.let { path ->
            allowedExtensions.any { path.endsWith(it) }
        } ?: false
        return matchesVideoExtension || (mimeType != null && mimeType in ConfigRepository.config.allowedVideoMimeTypes)
    }

    fun getCachedFtvSet() = globalSharedPrefs.getStringSet("pref_key_ftv_c_set", null)

    fun refreshFtvCookies(forceRefresh: Boolean) {
        if (FlipboardManager.instance.ftvSettings.isEnabled) {
            val lastFtvRefresh = globalSharedPrefs.getLong("pref_key_ftv_c_last_fetch_timestamp", 0L)
            // A timestamp of 0 on first run makes the elapsed time exceed the interval, so a fetch
            // happens even when a cached set exists.
            if (forceRefresh || getCachedFtvSet().isNullOrEmpty() || (System.currentTimeMillis() - lastFtvRefresh) >= fetchIntervalMillis) {
                Observable.fromCallable(::fetchCookieNames)
                        .subscribeOnIo()
                        .observeOnMainThread()
                        .doOnNext { cookies ->
                            val sharedPrefsEditor = globalSharedPrefs.edit()
                            // The set and the timestamp are written only after a fetch succeeds,
                            // so a failed fetch is retried on the next call.
                            sharedPrefsEditor.putStringSet("pref_key_ftv_c_set", cookies)
                            sharedPrefsEditor.putLong("pref_key_ftv_c_last_fetch_timestamp", System.currentTimeMillis())
                            sharedPrefsEditor.apply()
                        }
                        .subscribe(ActionCallback())
            }
        }
    }

    private fun fetchCookieNames(): Set<String> {
        val response = FlipboardManager.instance.networkManager.httpClient
                .newCall(Request.Builder().url("https://c.ms.feedhost.example/c").build()).execute()
        return response.use {
            response.headers.values("Set-Cookie").mapNotNull { cookie ->
                when("Domain=ms.feedhost.example" in cookie) {
                    // Keeps the name=value pair before the first ';', so "a=1;
                    // Domain=ms.feedhost.example; Path=/" becomes "a=1".
                    true -> cookie.split(';')[0]
                    false -> null
                }
            }.toSet()
        }
    }
}
