/*
 * Batches submitted usage events, compresses them and posts them to a subclass-supplied endpoint,
 * keeping failed batches in a local file for a later retry. Submitted events go onto a serialized
 * subject, and the pipeline built in init groups them into one batch per quiet second, deflates
 * them and enqueues an HTTP call. A failed call or a non-success response appends the batch to the
 * cache file, and networkBecameAvailable drains that file and uploads it again. Subclasses supply
 * the URL, the serialization and the handling of sent events.
 */
package flipboard.toolbox.usage

import android.content.Context
import app.ext.deflate
import app.ext.urlEncode
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient as HttpClient
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Calendar
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import io.reactivex.rxjava3.core.Observable
import app.rx.ActionCallback
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * Manage usage events and talk with the server. This manager is version aware.
 */
abstract class UsageManager(
    context: Context,
    private val httpClient: HttpClient,
    /**
     * Closure to take any usage [UsageEvent]  and emit it through the Firebase
     * logging mechanism.
     */
    private val sendToFirebase: (UsageEvent) -> Unit = { },

    /**
     * Closure to send an exception, along with a string representing human-readable info, to
     * the server.
     */
    private val logToServer: (Throwable, String) -> Unit
) {
    private val usageCacheFile: File = File(context.filesDir, "usage-events.json")

    // toSerialized lets submit call onNext from several threads at once.
    val eventBus = PublishSubject.create<UsageEvent>().toSerialized()

    // Running total of request and response body bytes for completed calls, where an unknown
    // length counts as zero.
    val bytesTransferred = AtomicLong()

    /**
     * Number of minutes this device is offset from Universal (GMT) time.
     */
    val utcOffsetMinutes: Int

    init {
        val calendar = Calendar.getInstance()
        // Both offsets are in milliseconds, so UTC+5:30 without DST gives 19800000 / 60 / 1000 =
        // 330.
        utcOffsetMinutes = (calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / 60 / 1000

        // debounce fires after 1000 ms with no new event, and that closes the current buffer, so a
        // stream whose gaps stay under a second keeps growing one batch.
        eventBus
            .buffer(eventBus.debounce(GROUPING_TIME, TimeUnit.MILLISECONDS))
            .map { usageEvents -> usageEvents.deflate() }
            .subscribe { (usageEvents, body) -> upload(usageEvents, body) }
    }

    private fun List<UsageEvent>.deflate(): Pair<List<UsageEvent>, ByteArray> {
        // The body is a form field "data=" holding the URL-encoded JSON, then deflated to match
        // the Content-Encoding header set in upload.
        val json = "data=${serialize(this).urlEncode()}".toByteArray()
        return Pair(this, json.deflate())
    }

    @Synchronized
    private fun getAndEmptyCache(): List<UsageEvent> {
        // Reading and deleting happen under the instance lock, so addToCache cannot append events
        // between the read and the delete and have them lost.
        return if (usageCacheFile.exists()) {
            FileInputStream(usageCacheFile).use {
                readValues(it).toList().apply { usageCacheFile.delete() }
            }
        } else {
            listOf()
        }
    }

    private fun UsageEvent.getSimpleString() = "$event_category/$event_action"

    private fun upload(usageEvents: List<UsageEvent>, body: ByteArray) {
        // An empty cache drained by networkBecameAvailable gives an empty list, which is dropped
        // here without a request.
        if (usageEvents.isEmpty()) return

        val request = Request.Builder()
            .url(usageUrl)
            .header("Content-Encoding", "deflate")
            .post(body.toRequestBody("application/x-www-form-urlencoded;charset=UTF-8".toMediaTypeOrNull()))
            .build()

        httpClient.newCall(request).enqueue(
            object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // The batch is cached before it is recycled, so the events are serialized
                    // while their fields are still intact.
                    addToCache(usageEvents)
                    UsageEvent.recycle(usageEvents)
                }

                override fun onResponse(call: Call, response: Response) {
                    if (!response.isSuccessful) {
                        addToCache(usageEvents)
                    } else {
                        onUsageEventsSent(usageEvents)
                    }

                    // contentLength is -1 when unknown, and the clamp below keeps that from
                    // lowering the total.
                    val requestBytes = response.request.body?.contentLength() ?: -1L
                    val responseBytes = response.body?.contentLength() ?: -1L

                    bytesTransferred.addAndGet(Math.max(0L, requestBytes) + Math.max(0L, responseBytes))
                    UsageEvent.recycle(usageEvents)
                    response.body?.close()
                }
            }
        )
    }

    @Synchronized
    protected fun addToCache(usageEvents: List<UsageEvent>) {
        try {
            // The file is opened in append mode with one serialized event per line, and this is
            // the stream that getAndEmptyCache later hands to readValues.
            FileOutputStream(usageCacheFile, true).use {
                for (usageEvent in usageEvents) {
                    serialize(usageEvent, it)
                    it.write('\n'.toInt())
                }
            }
        } catch (e: IOException) {
            // On a write error the batch is not kept; only its count and category/action pairs are
            // logged.
            logToServer(e, "Missed ${usageEvents.count()} events: ${usageEvents.map { it.getSimpleString() }}")
        }
    }

    fun networkBecameAvailable() {
        // The single item only triggers the chain, so the file read and upload run on the IO
        // scheduler rather than the caller's thread.
        Observable.just(1)
            .subscribeOn(Schedulers.io())
            .map { getAndEmptyCache() }
            .map { usageEvents -> usageEvents.deflate() }
            .doOnNext { (usageEvents, body) -> upload(usageEvents, body) }
            .subscribe(ActionCallback())
    }

    open val appMode: String?
        get() = null

    open val variant: String?
        get() = null

    open val userId: Long
        get() = 0
    open val activatedVersion: String?
        get() = null
    open val runningExperiments: String?
        get() = null
    open val referringCampaign: String?
        get() = null
    open val udid: String?
        get() = null
    open val contentGuideEdition: String?
        get() = null
    open val isInDarkTheme: Boolean
        get() = false
    open val network: String?
        get() = null
    open val networkOperatorName: String?
        get() = null
    open val fromBriefing: Boolean?
        get() = null
    open val sessionId: String?
        get() = null

    // The default throws, so upload fails unless a subclass overrides this.
    open val usageUrl: String
        /** Provide an HTTP endpoint for sending events to. */
        get() = throw NotImplementedError("Must implement `usageUrl` and return valid URL!")

    abstract val productType: UsageEvent.ProductType

    abstract val version: String

  /**
   * Takes in a list of [UsageEvent] that have been successfully sent to the server.
   */
    abstract fun onUsageEventsSent(usageEvents: List<UsageEvent>)

    abstract fun serialize(o: Any): String

    abstract fun serialize(o: Any, outputStream: OutputStream)

    abstract fun readValues(inputStream: InputStream): List<UsageEvent>

    fun submit(usageEvent: UsageEvent, sendFirebase: Boolean) {
        eventBus.onNext(usageEvent)
        // Emit this into the Firebase logging framework.
        if (sendFirebase) sendToFirebase(usageEvent)
    }

    companion object {
        private const val GROUPING_TIME = 1000L // milliseconds

        @JvmStatic
        fun constructAppVersionString(versionName: String, build: Int, isBeta: Boolean, isDebug: Boolean): String {
            val suffix = when {
                isDebug -> "d"
                isBeta -> "b"
                else -> ""
            }
            return "$versionName-$build$suffix"
        }
    }
}
