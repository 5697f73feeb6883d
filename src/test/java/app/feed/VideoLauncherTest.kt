/*
 * Calls launchVideo twice from a scroll-mode GenericFragmentActivity. A video with an h264 URL
 * must start VideoActivity with that URL in its url extra. A YouTube item whose link no activity
 * can handle must end in a toast. checkActivities(true) makes Robolectric refuse to start intents
 * that no activity resolves, which drives the second call to its fallback.
 */
package app.feed

import android.os.Looper
import flipboard.activities.GenericFragmentActivity
import flipboard.activities.VideoActivity
import flipboard.model.FeedItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VideoLauncherTest {
    @Test
    fun aPlainVideoOpensTheVideoScreenAndAYouTubeLinkNobodyHandlesFallsBackToAToast() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).checkActivities(true)
        val intent = GenericFragmentActivity.createIntent(app, "Scroll mode", GenericFragmentActivity.TYPE_SCROLL_MODE, "test")
        val activity = Robolectric.buildActivity(GenericFragmentActivity::class.java, intent).setup().get()
        val video = FeedItem().apply { id = "v1"; type = "video"; h264URL = "https://cdn.example/clip.mp4" }

        VideoLauncher.launchVideo(activity, "sec", "Clip", null, video, "https://site.example/watch/1", "feed", false, true)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(VideoActivity::class.java.name, started.component!!.className)
        assertEquals("https://cdn.example/clip.mp4", started.getStringExtra("url"))

        val tube = FeedItem().apply { id = "y1"; type = "video"; service = "youtube" }
        VideoLauncher.launchVideo(activity, "sec", "Tube", null, tube, "https://www.youtube.com/watch?v=abc", "feed", false, true)
        // Idling the main looper lets a posted toast show before the latest toast's text is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("This video cannot be played.", ShadowToast.getTextOfLatestToast())
    }
}
