package testing

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import flipboard.app.FlipboardApplication
import flipboard.io.FavoritesManager
import flipboard.model.ConfigSetting
import flipboard.model.UserService
import flipboard.service.AppManager
import flipboard.service.BriefingConfig
import flipboard.service.FlintAdService
import flipboard.service.FlipboardManager
import flipboard.toolbox.usage.AppUsageManager
import io.reactivex.rxjava3.observers.TestObserver
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import java.util.concurrent.TimeUnit
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import standin.StandInServer

/**
 * Starts the stand-in API server and an app manager whose base URL setting points at it. The
 * favorites (stored and held in memory) outlive one test, so each test starts and ends
 * without them.
 */
class ServerRule : ExternalResource() {
    val server = StandInServer()
    lateinit var manager: AppManager

    override fun before() {
        FavoritesManager.clearFavorites()
        val url = server.start()
        manager = AppManager(RuntimeEnvironment.getApplication(), emptyList())
        // The stored preferences outlive one test too: each test starts signed out, as the server does.
        manager.user.setUserId("0")
        manager.sharedPreferences.edit().putString(FlipboardManager.PREF_KEY_BASE_URL, url).commit()
    }

    override fun after() {
        closeActivities()
        server.shutdown()
        FavoritesManager.clearFavorites()
    }
}

/**
 * The ad clients are made once per process, on the ad server URL of that moment; a test that gets
 * them made puts them back unmade, so that the next test's server gets clients of its own.
 */
class AdClientsRule : ExternalResource() {
    private val lazies = listOf("briefingClient", "flipboardClient").map {
        FlintAdService::class.java.getDeclaredField("$it\$delegate").apply { isAccessible = true }.get(null)!!
    }
    private lateinit var initializers: List<Any?>

    private fun field(lazy: Any, name: String) = lazy.javaClass.getDeclaredField(name).apply { isAccessible = true }

    override fun before() {
        initializers = lazies.map { field(it, "initializer").get(it) }
    }

    override fun after() {
        val unmade = Class.forName("kotlin.UNINITIALIZED_VALUE").getField("INSTANCE").get(null)
        lazies.zip(initializers).filter { it.second != null }.forEach { (lazy, initializer) ->
            field(lazy, "initializer").set(lazy, initializer)
            field(lazy, "_value").set(lazy, unmade)
        }
    }
}

/** The parsed config.json, which the app keeps for the whole process. */
private val cachedConfig = Class.forName("flipboard.service.ConfigRepositoryKt").getDeclaredField("cachedConfig").apply { isAccessible = true }

/** Serves [config] as config.json and has the app fetch it; the app parses it when it next reads its config. */
fun ServerRule.serveConfig(config: ConfigSetting) {
    connectNetwork()
    server.state.setConfig(config)
    forgetConfig()
    val file = manager.getRemoteConfigFile("config.json")
    val deadline = System.currentTimeMillis() + 10_000
    while (!file.localFile.exists() && System.currentTimeMillis() < deadline) Thread.sleep(10)
}

/** Drops the parsed config, so that a test starts or ends without another one's. */
fun forgetConfig() = cachedConfig.set(null, null)

/** Has the app take [config] as the parsed config, until [forgetConfig]. */
fun useConfig(config: ConfigSetting) = cachedConfig.set(null, config)

/** Runs the main looper until the stream ends; RxJava's work on other threads goes on meanwhile. */
fun <T : Any> TestObserver<T>.awaitOnMain(): TestObserver<T> {
    val deadline = System.currentTimeMillis() + 10_000
    while (!await(10, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
    }
    return this
}

/** Runs the main looper until [done] holds or [timeoutMs] pass, and tells whether it holds. */
fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!done() && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    return done()
}

/** [idleUntil], failing with [what] when [condition] never holds. */
fun until(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) = assertTrue(what, idleUntil(timeoutMs, condition))

/** Points the app's own manager (API, ads, usage upload) at [server] and signs its user in as the stand-in's account does (user 1001, "reader"). */
fun FlipboardApplication.signInTo(server: StandInServer) {
    appManager.sharedPreferences.edit().putString(FlipboardManager.PREF_KEY_BASE_URL, server.start())
        .putString(BriefingConfig.PREF_KEY_BASE_URL, server.baseUrl()).putString(AppUsageManager.KEY_USAGE_URL, server.usageUrl()).commit()
    server.state.signIn()
    appManager.user.setUserId("1001")
    appManager.user.setMyServices(listOf(UserService().apply { service = "flipboard"; userid = "1001"; screenname = "reader" }))
}

/** Gives Robolectric's ConnectivityManager an active network with internet, as a device that starts the app has. */
fun connectNetwork() {
    val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
    val capabilities = ShadowNetworkCapabilities.newInstance()
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
}
