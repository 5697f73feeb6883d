package flipboard.toolbox.usage

import android.content.Context
import android.content.SharedPreferences
import app.ext.isDarkMode
import app.feed.Logger
import json.JsonMapper
import okhttp3.OkHttpClient
import java.io.InputStream
import java.io.OutputStream
import java.util.UUID

/**
 * The app's [UsageManager]: events go as JSON to the URL held in [settings] under
 * [KEY_USAGE_URL] (nothing is uploaded while it holds no valid http(s) URL; submitted events then
 * wait in [UsageEvent]), and the offline cache keeps one JSON event per line.
 *
 * Made once when the app starts; it installs itself as [UsageEvent.manager]. Whoever watches the
 * network calls [networkBecameAvailable] so that cached events are sent again.
 */
class AppUsageManager(
    context: Context,
    httpClient: OkHttpClient,
    private val settings: SharedPreferences,
    override val productType: UsageEvent.ProductType,
    /** See [UsageManager.constructAppVersionString]. */
    override val version: String,
    /** The signed-in user's id, 0 when signed out. */
    private val currentUserId: () -> Long = { 0L },
    /** The id of this installation, if the app keeps one. */
    private val deviceId: () -> String? = { null },
    sendToFirebase: (UsageEvent) -> Unit = { },
    logToServer: (Throwable, String) -> Unit
) : UsageManager(context, httpClient, sendToFirebase, logToServer) {

    private val appContext: Context = context.applicationContext

    private val log = Logger.create("usage")

    /** One id per process run, so the events of one run can be grouped. */
    override val sessionId: String = UUID.randomUUID().toString()

    override val usageUrl: String
        get() = settings.getString(KEY_USAGE_URL, null).orEmpty()

    override val userId: Long
        get() = currentUserId()

    override val udid: String?
        get() = deviceId()

    override val isInDarkTheme: Boolean
        get() = appContext.isDarkMode()

    init {
        UsageEvent.manager = this
    }

    override fun onUsageEventsSent(usageEvents: List<UsageEvent>) {
        log.debug { "sent ${usageEvents.size} usage events" }
    }

    override fun serialize(o: Any): String = JsonMapper.toJson(o)

    override fun serialize(o: Any, outputStream: OutputStream) {
        outputStream.write(JsonMapper.toJson(o).toByteArray(Charsets.UTF_8))
    }

    /** Reads the cache file's lines; a line that does not parse is skipped. */
    override fun readValues(inputStream: InputStream): List<UsageEvent> {
        return inputStream.bufferedReader(Charsets.UTF_8).lineSequence()
            .filter { it.isNotBlank() }
            .mapNotNull { line ->
                try {
                    JsonMapper.fromJson(line, UsageEvent::class.java)
                } catch (e: RuntimeException) {
                    log.debug(e) { "skipping unreadable cached usage event" }
                    null
                }
            }
            .toList()
    }

    companion object {
        /** The settings key that holds the upload URL for usage events. */
        const val KEY_USAGE_URL = "usage_upload_url"
    }
}
