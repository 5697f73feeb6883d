/*
 * Exercises RemoteConfigFile against ServerRule's server with a conditional GET. The first
 * download stores the body and its ETag. A refresh sends that ETag back as If-None-Match, and the
 * not-modified answer keeps the stored bytes while updating the file's timestamp. Finally
 * saveResponse, given an error status, throws an Error with the server's reason header and leaves
 * the file unchanged.
 */
package flipboard.service

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import okhttp3.Headers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import testing.ServerRule

@RunWith(RobolectricTestRunner::class)
class RemoteConfigFileTest {
    @get:Rule
    val rule = ServerRule()

    /**
     * Takes recorded requests one by one and skips those for other paths until the config download
     * appears.
     */
    private fun nextConfigRequest() = generateSequence { rule.server.takeRequest() }.first { it.path!!.contains("/v1/static/config.json") }

    /**
     * Polls for up to 10 s and then asserts, so a condition still false at the deadline fails the
     * test.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) Thread.sleep(10)
        assertTrue(condition())
    }

    @Test
    fun configIsSavedWithItsETagAndA304KeepsTheCopy() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val online = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        rule.server.state.putStaticFile("config.json", """{"youtubeScheme":1}""")
        // The ETag the server will send, kept for comparison with what the file stores and later
        // sends back.
        val eTag = rule.server.state.staticFile("config.json")!!.eTag
        val file = rule.manager.getRemoteConfigFile("config.json")
        // The file is in place before its validators are stored.
        waitFor { file.localFile.exists() && file.cacheValidators.first != null }
        // Nothing was stored before the first download, so it must carry no validator.
        assertNull(nextConfigRequest().getHeader("If-None-Match"))
        assertEquals("""{"youtubeScheme":1}""", String(file.localFile.readBytes()))
        assertEquals(eTag, file.cacheValidators.first)

        // The timestamp is set to 1000 ms, so any touch or rewrite by the refresh shows as a
        // larger value, which the wait below detects.
        file.localFile.setLastModified(1000)
        file.refresh()
        assertEquals(eTag, nextConfigRequest().getHeader("If-None-Match"))
        waitFor { file.localFile.lastModified() > 1000 }
        assertEquals("""{"youtubeScheme":1}""", String(file.localFile.readBytes()))
        assertTrue(file.isReady)

        val down = assertThrows(Error::class.java) {
            // A 418 with a null body must fail with the reason header's text as the message.
            RemoteConfigFile.saveResponse(418, null, Headers.headersOf("X-Flipboard-Reason", "back at noon"), file)
        }
        assertEquals("back at noon", down.message)
        // The failed save must leave the earlier copy in place.
        assertEquals("""{"youtubeScheme":1}""", String(file.localFile.readBytes()))
    }
}
