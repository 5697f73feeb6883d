/*
 * Sends one section ad query to a MockWebServer and checks which values travel in the URL and
 * which in the form body. An AppManager over the test application gets the mock server as its base
 * URL and user 42. The one queued response is an empty JSON object, which lets the call complete
 * without errors. takeRequest then returns the recorded request for inspection.
 */
package flipboard.service

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.AdClientsRule
import testing.awaitOnMain

@RunWith(RobolectricTestRunner::class)
class FlintAdServiceTest {
    private val server = MockWebServer()

    @get:Rule
    val adClients = AdClientsRule()

    @After
    fun stop() = server.shutdown()

    @Test
    fun aSectionAdQueryCarriesTheSessionUserAndPageValues() {
        server.enqueue(MockResponse().setHeader("Content-Type", "application/json").setBody("{}"))
        server.start()
        val manager = AppManager(RuntimeEnvironment.getApplication(), emptyList())
        // url("/") is the server root, so the query's own path, /query, is appended to it.
        manager.sharedPreferences.edit().putString(BriefingConfig.PREF_KEY_BASE_URL, server.url("/").toString()).commit()
        manager.user.setUserId("42")

        // The positional arguments reappear below as form fields: 7 as page_item_count, "ad-9" as
        // impression_value, 1234L as impression_timestamp and 3 as pages_since_last_ad;
        // loadAfterFirstTimeUsed = true is sent as ngl=true.
        FlintAdService.fetchSectionAds(
            "flipboard/topic%2Fscience", "page-2", listOf("t1", "t2"), 7, "ad-9", "impression", 1234L, 3,
            "phone", false, fromBriefing = false, loadAfterFirstTimeUsed = true, extras = null, sectionName = "Science"
        ).test().awaitOnMain().assertNoErrors()

        val request = server.takeRequest()
        assertEquals("/query", request.requestUrl!!.encodedPath)
        val query = request.requestUrl!!
        assertEquals("42", query.queryParameter("user_id"))
        assertEquals(manager.udid, query.queryParameter("udid"))
        assertEquals(manager.deviceInfo.versionName, query.queryParameter("ver"))
        // The body is form-encoded, so prefixing a dummy URL and "?" lets HttpUrl parse and
        // percent-decode it like a query string.
        val form = ("http://x/?" + request.body.readUtf8()).toHttpUrl()
        assertEquals(BriefingConfig.sessionId, form.queryParameter("session_id"))
        assertEquals("42", form.queryParameter("user_id"))
        // After one round of decoding, the id still shows %2F, so the body must carry the id
        // encoded once more (%252F).
        assertEquals("flipboard/topic%2Fscience", form.queryParameter("feed_id"))
        assertEquals("page-2", form.queryParameter("page_id"))
        // The key repeats, once per topic id, and queryParameterValues returns the values in
        // order.
        assertEquals(listOf("t1", "t2"), form.queryParameterValues("topic_feed_ids"))
        assertEquals("7", form.queryParameter("page_item_count"))
        assertEquals("ad-9", form.queryParameter("impression_value"))
        assertEquals("impression", form.queryParameter("impression_event"))
        assertEquals("1234", form.queryParameter("impression_timestamp"))
        assertEquals("3", form.queryParameter("pages_since_last_ad"))
        assertEquals("phone", form.queryParameter("device"))
        assertEquals("false", form.queryParameter("is_anonymous"))
        assertEquals("true", form.queryParameter("ngl"))
        assertEquals("Science", form.queryParameter("section_name"))
        // ads_policy is not among the arguments, so fetchSectionAds supplies it itself.
        assertEquals("never", form.queryParameter("ads_policy"))
    }
}
