/*
 * Builds an AppUsageManager whose usage URL preference points at a MockWebServer, submits two
 * events and decodes what is uploaded. Each upload is a deflate-compressed form whose data field
 * holds URL-encoded JSON, and uploadedJson undoes both layers. The first upload gets a 500; after
 * networkBecameAvailable, the same two events are expected again.
 */
package flipboard.toolbox.usage

import android.content.Context
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.URLDecoder
import java.util.concurrent.TimeUnit
import java.util.zip.InflaterInputStream

@RunWith(RobolectricTestRunner::class)
class UsageUploadTest {
    /**
     * The server is started as the test object is created, so url() is usable when the manager is
     * built.
     */
    private val server = MockWebServer().apply { start() }

    @After
    fun stop() = server.shutdown()

    private fun manager(): AppUsageManager {
        val app = RuntimeEnvironment.getApplication()
        val settings = app.getSharedPreferences("usage-test", Context.MODE_PRIVATE)
        settings.edit().putString(AppUsageManager.KEY_USAGE_URL, server.url("/usage").toString()).commit()
        // The usage manager gets its own preferences file and a logToServer callback that does
        // nothing.
        return AppUsageManager(app, OkHttpClient(), settings, UsageEvent.ProductType.values().first(), "1.0",
            logToServer = { _, _ -> })
    }

    private fun uploadedJson(): String {
        // Waits up to 10 s; !! fails the test if no upload arrived.
        val request = server.takeRequest(10, TimeUnit.SECONDS)!!
        assertEquals("deflate", request.getHeader("Content-Encoding"))
        val form = InflaterInputStream(request.body.inputStream()).readBytes().toString(Charsets.UTF_8)
        // The body is expected to be the single field data=<encoded JSON>, so removing the prefix
        // leaves only the value to decode.
        return URLDecoder.decode(form.removePrefix("data="), "UTF-8")
    }

    @Test
    fun eventsAreBatchedUploadedAndResentAfterAFailure() {
        val manager = manager()
        server.enqueue(MockResponse().setResponseCode(500))
        UsageEvent.create(UsageEvent.EventAction.display, UsageEvent.EventCategory.general).submit()
        UsageEvent.create(UsageEvent.EventAction.click, UsageEvent.EventCategory.general).submit()
        val failed = uploadedJson()
        // Both events must arrive in one request, so they were sent as a batch; on failure, the
        // decoded body is shown as the message.
        assertTrue(failed, failed.contains("display") && failed.contains("click"))

        server.enqueue(MockResponse().setResponseCode(200))
        Thread.sleep(500) // the failure callback writes the offline cache
        // A network change is what triggers the resend of the failed batch.
        manager.networkBecameAvailable()
        val resent = uploadedJson()
        assertTrue(resent, resent.contains("display") && resent.contains("click"))
    }
}
