/*
 * Boots the whole app under Robolectric: it points the app's stored base URLs at a StandInServer
 * and seeds the server with a signed-in account, two favorite sections with one item each, a
 * magazine and a config. It then launches whatever activity the manifest marks as launcher. The
 * main looper is pumped until both section titles are visible, and the screen is rendered to a PNG
 * and its view hierarchy dumped to text before any assertion runs, so the files exist even when an
 * assertion fails. The finally block tears down activities and the server so their process-wide
 * state does not reach later tests.
 */
package start

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import flipboard.app.FlipboardApplication
import flipboard.model.ConfigSetting
import flipboard.service.BriefingConfig
import flipboard.service.ConfigRepository
import flipboard.service.FlipboardManager
import flipboard.toolbox.usage.AppUsageManager
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import standin.StandInServer
import testing.closeActivities
import testing.connectNetwork
import testing.forgetConfig
import testing.idleUntil
import testing.startProviders
import testing.visibleTexts

/**
 * The start command (see README): starts the app as Android does, on Robolectric, against the
 * stand-in API server: the Application and the launcher activity that the manifest names, for a
 * signed-in user with two boards on Home. The first screen is left as target/start/screen.png and
 * its view tree as target/start/views.txt.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun theLauncherShowsTheUsersBoardsFromTheServer() {
        val server = StandInServer()
        val app = RuntimeEnvironment.getApplication() as FlipboardApplication
        try {
            // commit() writes synchronously, so all three URLs are stored before any activity
            // reads them; server.start() is evaluated first in this chain, before baseUrl() and
            // usageUrl().
            app.appManager.sharedPreferences.edit().putString(FlipboardManager.PREF_KEY_BASE_URL, server.start())
                .putString(BriefingConfig.PREF_KEY_BASE_URL, server.baseUrl()).putString(AppUsageManager.KEY_USAGE_URL, server.usageUrl()).commit()
            val state = server.state
            state.signIn()
            // The local user id matches the account the server signs in, so the app and the
            // server's state refer to the same user.
            app.appManager.user.setUserId("1001")
            state.addSection("flipboard/topic%2Fscience", "Science")
            state.addItem("flipboard/topic%2Fscience", "A comet returns", text = "It was last seen in 1986.", sourceURL = "https://news.example/comet")
            state.addSection("flipboard/topic%2Fcooking", "Cooking")
            state.addItem("flipboard/topic%2Fcooking", "Bread at home", sourceURL = "https://news.example/bread")
            state.addFavorite("flipboard/topic%2Fscience")
            state.addFavorite("flipboard/topic%2Fcooking")
            state.addMagazine("Night sky")
            state.setConfig(ConfigSetting().apply { communityGuidelinesURLString = "https://rules.example/" })
            // Drops any config parsed earlier in this process, so the app has to fetch and parse
            // the one just set on the server.
            forgetConfig()

            connectNetwork()
            startProviders()
            // The !! fails the test at once if the manifest declares no launcher activity.
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            @Suppress("UNCHECKED_CAST")
            val launcher = Class.forName(launch.component!!.className) as Class<Activity>
            // setup() takes the activity through create, start, resume and making it visible.
            val activity = Robolectric.buildActivity(launcher, launch).setup().get()
            val root = activity.window.decorView
            // Wall-clock wait of up to 15 seconds: each pass runs queued main-thread work, then
            // sleeps so network threads can answer; on timeout the loop just ends and the
            // assertion below reports what was visible.
            val deadline = System.currentTimeMillis() + 15_000
            while (!visibleTexts(root).containsAll(listOf("Science", "Cooking")) && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }

            val out = File("target/start").apply { mkdirs() }
            // coerceAtLeast(1) keeps createBitmap from getting a zero width or height if the decor
            // view was never laid out.
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File(out, "screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            File(out, "views.txt").writeText(tree(root, ""))
            // The failure message is the list of visible texts, so a timeout shows what the screen
            // held instead.
            assertTrue(visibleTexts(root).toString(), visibleTexts(root).containsAll(listOf("Science", "Cooking")))
            // The user's magazines, the flip targets, load with Home.
            assertTrue(idleUntil { app.appManager.user.magazines.map { it.title } == listOf("Night sky") })
            // A value the server's config.json sets takes effect.
            assertTrue(idleUntil { ConfigRepository.config.communityGuidelinesURLString == "https://rules.example/" })
        } finally {
            // Runs even when an assertion fails, so no activity or server outlives this test.
            closeActivities()
            server.shutdown()
        }
    }

    /**
     * Returns one line per view: class name, resource id name, quoted text, and a mark for views
     * that are not visible.
     */
    private fun tree(view: View, indent: String): String {
        // An id that has no resource entry makes getResourceEntryName throw; runCatching turns
        // that into no id.
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val line = buildString {
            append(indent).append(view.javaClass.simpleName)
            id?.let { append(" #").append(it) }
            if (view is TextView && view.text.isNotEmpty()) append(" \"").append(view.text).append('"')
            if (view.visibility != View.VISIBLE) append(if (view.visibility == View.GONE) " (gone)" else " (invisible)")
            append('\n')
        }
        // Preorder with two more spaces per level: a FrameLayout holding a TextView that shows Hi
        // gives "FrameLayout", then "  TextView "Hi"".
        val children = if (view is ViewGroup) (0 until view.childCount).joinToString("") { tree(view.getChildAt(it), "$indent  ") } else ""
        return line + children
    }
}
