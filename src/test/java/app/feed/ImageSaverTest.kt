package app.feed

import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.model.Image
import flipboard.service.AppManager
import java.io.ByteArrayOutputStream
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ImageSaverTest {
    private val server = MockWebServer()

    @After
    fun stop() = server.shutdown()

    @Test
    fun anImageGoesIntoTheMediaStoreWithoutAskingForPermission() {
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        server.enqueue(MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(png)))
        server.start()
        val activity = Robolectric.buildActivity(FlipboardActivity::class.java).setup().get()
        val resolver = shadowOf(AppManager.instance.appContext.contentResolver)
        val images = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        // The first row inserted through a fresh resolver is number 1.
        val row = Uri.parse("$images/1")
        val saved = ByteArrayOutputStream()
        resolver.registerOutputStream(row, saved)
        resolver.registerInputStreamSupplier(row) { saved.toByteArray().inputStream() }
        val item = FeedItem().apply {
            id = "p1"; type = "image"; title = "Sunset"; sourceURL = "https://photos.example/p1"
            image = Image().apply { largeURL = server.url("/p1.png").toString() }
        }

        ImageSaver.saveWithPermission(activity, item, null)
        val deadline = System.currentTimeMillis() + 10_000
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }

        assertNull(shadowOf(activity).lastRequestedPermission)
        assertEquals("Image saved", ShadowToast.getTextOfLatestToast())
        val insert = resolver.insertStatements.single()
        assertEquals(images, insert.uri)
        assertEquals("image/png", insert.contentValues.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        assertEquals(1, insert.contentValues.getAsInteger(MediaStore.MediaColumns.IS_PENDING))
        assertArrayEquals(png, saved.toByteArray())
        val published = resolver.updateStatements.single()
        assertEquals(row, published.uri)
        assertEquals(0, published.contentValues.getAsInteger(MediaStore.MediaColumns.IS_PENDING))
    }
}
