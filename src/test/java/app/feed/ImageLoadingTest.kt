/*
 * Serves a red 160x100 PNG and two science posts from a StandInServer, then opens the section. The
 * first card must end up holding the served bitmap unscaled. The second card's image URL was never
 * put on the server, so it must keep a colour drawable taken from its hint. The app reaches the
 * server because its base-URL preference is written and the user is signed in before navigate. The
 * activity is then built from the intent that navigate started. The @After closes activities and
 * shuts the server down.
 */
package app.feed

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.R
import flipboard.activities.SectionActivity
import flipboard.app.FlipboardApplication
import flipboard.gui.FLMediaView
import flipboard.gui.section.SectionLinkHandler
import flipboard.model.FeedItem
import flipboard.model.Image
import flipboard.service.FlipboardManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import standin.StandInServer
import java.io.ByteArrayOutputStream
import java.time.Duration
import testing.all
import testing.closeActivities

/** The cards of an opened section show their items' images, fetched from the server by the image manager. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageLoadingTest {
    private val server = StandInServer()
    private val app = RuntimeEnvironment.getApplication() as FlipboardApplication

    @After
    fun stop() {
        closeActivities()
        server.shutdown()
    }

    @Test
    fun aCardShowsItsServedImageAndACardWhoseImageIsMissingKeepsItsColour() {
        val url = server.start()
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(160, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // putImage returns the path the image is served under, which is appended to the base URL
        // to form the item's image address.
        val served = url + server.state.putImage("comet.png", png.toByteArray())
        // commit writes synchronously, so the base URL is already stored when the section starts
        // loading.
        app.appManager.sharedPreferences.edit().putString(FlipboardManager.PREF_KEY_BASE_URL, url).commit()
        server.state.signIn()
        app.appManager.user.setUserId("1001")
        server.state.addItem("flipboard/topic%2Fscience", FeedItem(FeedItem.TYPE_POST).apply {
            id = "comet"; title = "A comet returns"; sourceURL = "https://example.com/comet"; inlineImage = Image(served)
        })
        server.state.addItem("flipboard/topic%2Fscience", FeedItem(FeedItem.TYPE_POST).apply {
            id = "moon"; title = "A blue moon"; sourceURL = "https://example.com/moon"
            // No image is put under moon.png, so this load cannot succeed; the hint on the image
            // is what the final check expects to see as this card's colour.
            inlineImage = Image(url + "images/moon.png").apply { original_hints = "domcolor-00ff00" }
        })
        SectionLinkHandler.fromId("flipboard/topic%2Fscience").navigate(app, "test")
        // nextStartedActivity is the intent that navigate started; building SectionActivity from
        // it runs the same launch the app would.
        val root = Robolectric.buildActivity(SectionActivity::class.java, shadowOf(app).nextStartedActivity).setup().get().window.decorView
        fun image(title: String) = root.all().filterIsInstance<FLMediaView>().firstOrNull { card ->
            (card.parent as View).findViewById<TextView>(R.id.section_feed_card_title).text == title
        }?.getOrCreateImageView()?.drawable
        // Picasso hands its results to the main thread in batches after a delay on its own thread,
        // which under Robolectric's paused clock passes only while the main looper is run for a time.
        val deadline = System.currentTimeMillis() + 15_000
        // Loops until the comet card holds a bitmap and the server has seen at least three
        // requests, or until 15 seconds pass. Each turn advances the paused main clock by 20 ms
        // and sleeps 10 ms of real time so Picasso's thread can work.
        while ((image("A comet returns") !is BitmapDrawable || server.requestCount < 3) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
        // A further 500 ms of main-looper time lets results still queued reach the main thread
        // before the drawables are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

        // The 288x180 image area has the served image's proportions, so the image is neither cropped nor scaled.
        val bitmap = (image("A comet returns") as BitmapDrawable).bitmap
        // Pixel (80, 50) is the centre of the 160x100 bitmap, and the unchanged size shows that no
        // scaling took place.
        assertEquals(listOf(160, 100, Color.RED), listOf(bitmap.width, bitmap.height, bitmap.getPixel(80, 50)))
        assertEquals(Color.GREEN, (image("A blue moon") as ColorDrawable).color)
    }
}
