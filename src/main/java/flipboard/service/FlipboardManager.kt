package flipboard.service

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.AssetManager
import android.database.sqlite.SQLiteDatabase
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import flipboard.app.R
import flipboard.model.ConfigService
import app.di.ApplicationGraph
import app.di.LocaleManager
import com.flipboard.data.models.BranchProperties
import dagger.hilt.internal.GeneratedComponentManagerHolder
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import app.feed.DayNightThemeManager
import app.feed.Logger
import jira.JiraClientProvider
import okhttp3.Interceptor
import java.io.File
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.Timer
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The app-wide singleton: context, preferences, the main and database threads, the network and
 * API client, the user, and the app's remote files. The app creates one when it starts (as an
 * [AppManager]); every accessor, `instance`, `getInstance()`, `Companion.getInstance()` and
 * `appAccessor`, returns that object.
 */
abstract class FlipboardManager(
    @get:JvmName("appContext")
    val appContext: Context,
    interceptors: List<Interceptor>
) {
    val context: Context
        get() = appContext

    fun getAppContext(): Context = appContext

    // The app preferences are the global "flipboard_settings" file (GlobalPrefs), under every name
    // the callers use.
    fun getSharedPreferences(): SharedPreferences = globalSharedPrefs

    val sharedPreferences: SharedPreferences
        @JvmName("sharedPreferences") get() = globalSharedPrefs

    val sharedPrefs: SharedPreferences
        @JvmName("sharedPrefs") get() = globalSharedPrefs

    val prefs: SharedPreferences
        @JvmName("prefs") get() = globalSharedPrefs

    fun getPreferences(): SharedPreferences = globalSharedPrefs

    fun getPrefs(): SharedPreferences = globalSharedPrefs

    fun getSharedPrefs(): SharedPreferences = globalSharedPrefs

    fun getLog(): Logger = Logger.MAIN

    /** True in the briefing edition of the app, whose package name says so. */
    val isBriefing: Boolean = appContext.packageName.contains("briefing")

    private val mainHandler = Handler(Looper.getMainLooper())

    /** Runs at once when called on the main thread, otherwise posts to it. */
    fun runOnMainThread(block: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block.run()
        } else {
            mainHandler.post(block)
        }
    }

    fun runOnUiThread(block: Runnable) = runOnMainThread(block)

    fun post(block: Runnable) {
        mainHandler.post(block)
    }

    fun postDelayed(delayMillis: Long, block: Runnable) {
        mainHandler.postDelayed(block, delayMillis)
    }

    fun runDelayed(delayMillis: Long, block: Runnable) = postDelayed(delayMillis, block)

    /**
     * Runs [block] on the main thread after the work already queued there, such as the layout
     * pass of views just added, so anything placed against those views sees their final size.
     */
    fun onReady(block: () -> Unit) = post { block() }

    /** Database work runs in order, one task at a time, off the main thread. */
    private val dbExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    fun runDbTask(task: Runnable) {
        dbExecutor.execute(task)
    }

    private val database: SQLiteDatabase by lazy {
        appContext.openOrCreateDatabase("flipboard.db", Context.MODE_PRIVATE, null)
    }

    /**
     * Gives the handler the app database and [tableName], runs its initialize, and closes the
     * cursor it left open. One handler runs at a time.
     */
    fun withDatabaseHandler(tableName: String, handler: DatabaseHandler) {
        synchronized(database) {
            handler.tableName = tableName
            handler.database = database
            try {
                handler.initialize()
            } finally {
                handler.closeCursor()
            }
        }
    }

    @get:JvmName("networkManager")
    val networkManager = NetworkManager(appContext, interceptors)

    /** Items recently shown in feeds, by id. */
    val feedItemCache = FeedItemCache()

    fun getNetworkManager(): NetworkManager = networkManager

    /** FTV video cookies are fetched only while the remote config turns them on. */
    val ftvSettings: FtvSettings
        get() = FtvSettings(ConfigRepository.config.enableFtvCookies)

    class FtvSettings(val isEnabled: Boolean)

    val networkTracker = NetworkTracker()

    /** Reads bug-tracker issues for the internal tools. */
    val jiraClientProvider = JiraClientProvider()

    /**
     * The title shown for a push notification setting key: the string resource named after the
     * key, else the key in readable words.
     */
    fun getPushNotificationSettingTitle(setting: String): String {
        val resId = appContext.resources.getIdentifier(setting.lowercase(Locale.ROOT), "string", appContext.packageName)
        return if (resId != 0) {
            appContext.getString(resId)
        } else {
            setting.lowercase(Locale.ROOT).replace('_', ' ').replaceFirstChar { it.titlecase(Locale.ROOT) }
        }
    }

    /** The API client; its base URL is the "flap_base_url" setting. */
    @get:JvmName("flap")
    val flap = FlapClient(this)

    fun getFlap(): FlapClient = flap

    val flapClient: FlapClient
        get() = flap

    fun getApiClient(): FlapClient = flap

    /** The API client, as the group magazine invites name it. */
    val apiProvider: FlapClient
        get() = flap

    /** The API client, as the search screen names it. */
    val service: FlapClient
        get() = flap

    /** Whether sections offer an invite link, from the remote config. */
    val isInviteEnabled: Boolean
        get() = ConfigRepository.config.enableSectionInvites

    /**
     * The invite intents for [properties]: a Branch link for the section is made through the
     * application's one Branch repository and handed out as a share intent. Emits nothing when
     * the application holds no graph (a bare test Application).
     */
    suspend fun createInviteIntent(context: Context, properties: BranchProperties): Flow<Intent> {
        val graph = (context.applicationContext as? GeneratedComponentManagerHolder)
            ?.generatedComponent() as? ApplicationGraph ?: return emptyFlow()
        return graph.viewModelGraph().branchRepository().getBranchDeepLink(context, properties)
    }

    /** Suggested queries from the remote config, shown before anything is typed. */
    val trendingSearchSuggestions: List<String>
        get() = ConfigRepository.config.trendingSearchSuggestions

    val apiClient: FlapClient
        @JvmName("apiClient") get() = flap

    /** The server base URL of the API and of the remote files, kept as a setting. */
    var flapBaseUrl: String
        get() = globalSharedPrefs.getString(PREF_KEY_BASE_URL, null)
            ?: appContext.getString(R.string.flap_base_url)
        set(value) {
            globalSharedPrefs.edit().putString(PREF_KEY_BASE_URL, value).apply()
        }

    @get:JvmName("user")
    val user: SyncService by lazy { SyncService(globalUserSharedPrefs) }

    fun getUser(): SyncService = user

    fun getSyncService(): SyncService = user

    val syncService: SyncService
        @JvmName("syncService") get() = user

    val userService: SyncService
        get() = user

    fun userStore(): UserStore = user

    fun currentUser(): User = user

    /** The user holds the followed sections, so it is also the section provider and manager. */
    fun getSectionProvider(): SectionProvider = user

    val sectionManager: SectionProvider
        get() = user

    fun isLoggedIn(): Boolean = user.isLoggedIn()

    /** Set when this first launch of the app was opened from an invite link. */
    @Volatile
    var isBranchFirstLaunch: Boolean = false

    /**
     * False on a device the app does not fully support: one that the system reports as a
     * low-memory device.
     */
    fun isDeviceCompatible(): Boolean =
        !(appContext.getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager).isLowRamDevice

    /** Whether consent messages open in a bottom sheet ("new consent UI") instead of a dialog. */
    fun isNewConsentUi(): Boolean = ConfigRepository.config.enableNewConsentUi

    /** Sections of the form "auth/service/..." need a signed-in account of that service. */
    fun requiresLogin(sectionId: String): Boolean = sectionId.startsWith("auth/")

    /** Makes the user anonymous again, as the server asks with a "resetUser" item. */
    fun resetUser() = user.reset()

    val isLoggedIn: Boolean
        @JvmName("loggedIn") get() = isLoggedIn()

    /** The service's entry from services.json; one named by its id when the list lacks it (not loaded yet, or excluded). */
    fun getConfigService(name: String): ConfigService = ServiceConfigRegistry.servicesById[name] ?: ConfigService().apply { id = name; this.name = name }

    /**
     * Turns a dotted version into a number that orders like the version: up to four parts of up
     * to three digits each, so "4.2.11" becomes 4_002_011_000. A part ends at its first non-digit.
     */
    fun parseVersion(version: String): Long {
        val parts = version.split('.')
        var result = 0L
        for (i in 0 until 4) {
            val digits = parts.getOrNull(i)?.takeWhile { it.isDigit() }.orEmpty()
            result = result * 1000 + (digits.toLongOrNull() ?: 0L).coerceAtMost(999L)
        }
        return result
    }

    fun getAppVersion(): String =
        appContext.packageManager.getPackageInfo(appContext.packageName, 0).versionName ?: ""

    val appVersion: String
        @JvmName("appVersion") get() = getAppVersion()

    fun getLaunchCount(): Int = globalSharedPrefs.getInt(PREF_KEY_LAUNCH_COUNT, 0)

    @Volatile
    private var reloggingIn = false

    fun isReloggingIn(): Boolean = reloggingIn

    fun setReloggingIn(value: Boolean) {
        reloggingIn = value
    }

    private var currentActivityRef: WeakReference<Activity>? = null

    // Run once, when the next activity stops.
    private val onStopTasks = ArrayList<() -> Unit>()

    /** Runs [block] on the main thread when the next activity stops (the user leaves the screen). */
    fun runOnStop(block: () -> Unit) {
        synchronized(onStopTasks) { onStopTasks.add(block) }
    }

    fun getCurrentActivity(): Activity? = currentActivityRef?.get()

    val currentActivity: Activity?
        @JvmName("currentActivity") get() = getCurrentActivity()

    /** A random id made on first use and kept in the preferences. */
    val udid: String by lazy {
        globalNoBackupSharedPrefs.getString(PREF_KEY_UDID, null) ?: UUID.randomUUID().toString().also {
            globalNoBackupSharedPrefs.edit().putString(PREF_KEY_UDID, it).apply()
        }
    }

    val deviceInfo: DeviceInfo by lazy {
        DeviceInfo(getAppVersion(), Build.DEVICE, Build.MODEL)
    }

    class DeviceInfo(val versionName: String, val deviceName: String, val model: String)

    // Remote files, one per name, each fetched through the API client.
    private val remoteConfigFiles = HashMap<String, RemoteConfigFile>()

    fun getRemoteConfigFile(name: String): RemoteConfigFile = synchronized(remoteConfigFiles) {
        remoteConfigFiles.getOrPut(name) { RemoteConfigFile(name).also { it.refresh() } }
    }

    /**
     * "tablet" on screens at least 600dp wide in their narrow side, else "phone"; the internal
     * tools' application mode override ("Phone" or "Tablet") wins over the screen size.
     */
    val idiom: String
        get() = when (globalSharedPrefs.getString(PREF_KEY_APP_MODE_OVERRIDE, null)) {
            "Phone" -> "phone"
            "Tablet" -> "tablet"
            else -> if (appContext.resources.configuration.smallestScreenWidthDp >= 600) "tablet" else "phone"
        }

    /** A screen wide enough that feeds are centred at a fixed width instead of filling it. */
    val isWideScreen: Boolean
        get() = appContext.resources.configuration.screenWidthDp >= 720

    val isTablet: Boolean
        get() = idiom == "tablet"

    /**
     * Whether full-bleed cards pad their content below the action bar drawn over them: phones
     * draw the bar over the feed, tablets beside it.
     */
    fun usesFullBleedPadding(): Boolean = !isTablet

    fun getConfigRefreshInterval(): Long =
        globalSharedPrefs.getLong(PREF_KEY_CONFIG_REFRESH_INTERVAL, DEFAULT_CONFIG_REFRESH_INTERVAL)

    fun getAssets(): AssetManager = appContext.assets

    /** The typeface text is drawn in when a view sets none of its own: the system's default. */
    val defaultTypeface: Typeface
        get() = Typeface.DEFAULT
    /**
     * Items open with a scale-up from the tapped card, and custom tabs slide in, unless the user
     * turned animations off in the system settings.
     */
    fun useItemTransitions(): Boolean =
        android.provider.Settings.Global.getFloat(appContext.contentResolver, android.provider.Settings.Global.ANIMATOR_DURATION_SCALE, 1f) > 0f
    /** Plays the audio of feed items, one at a time. */
    val audioPlayer: app.feed.AudioPlayer by lazy { app.feed.AudioPlayer() }
    /** The serif face of headings and titles. */
    val titleTypeface: Typeface by lazy { Typeface.create(Typeface.SERIF, Typeface.BOLD) }
    /** The condensed face of ratings and hashtag marks. */
    val ratingsTypeface: Typeface by lazy { Typeface.create("sans-serif-condensed", Typeface.BOLD) }
    /** The face the app's own name is written in. */
    val brandTypeface: Typeface by lazy { Typeface.create("sans-serif-black", Typeface.NORMAL) }

    private val timer = Timer("remote-files", true)

    fun getTimer(): Timer = timer

    fun getUrlBuilder(): FlapClient = flap

    fun getFilesDirectory(): File = appContext.filesDir

    // Published once every field above is set: a request already in flight on another thread
    // reaches this manager only when its user and network are built.
    init {
        current = this
    }

    init {
        globalSharedPrefs.edit().putInt(PREF_KEY_LAUNCH_COUNT, getLaunchCount() + 1).apply()
        // The day/night theme and the locale the user chose are applied again each time the app starts.
        DayNightThemeManager.applyTheme()
        LocaleManager.applyLocaleOverride()
        (appContext as? Application)?.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {
                currentActivityRef = WeakReference(activity)
            }
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {
                val pending = synchronized(onStopTasks) { onStopTasks.toList().also { onStopTasks.clear() } }
                pending.forEach { it() }
            }
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {
                if (currentActivityRef?.get() === activity) {
                    currentActivityRef = null
                }
            }
        })
    }

    /** Reaches the one manager as `appAccessor.instance()` or `appAccessor.getInstance()`. */
    object AppAccessor {
        fun instance(): FlipboardManager = FlipboardManager.instance

        fun getInstance(): FlipboardManager = FlipboardManager.instance
    }

    companion object {
        const val PREF_KEY_BASE_URL = "flap_base_url"
        const val PREF_KEY_LAUNCH_COUNT = "launch_count"
        const val PREF_KEY_APP_MODE_OVERRIDE = "pref_app_mode_override"
        const val PREF_KEY_UDID = "udid"
        const val PREF_KEY_CONFIG_REFRESH_INTERVAL = "config_refresh_interval"
        // One hour between checks of a remote file.
        const val DEFAULT_CONFIG_REFRESH_INTERVAL = 60 * 60 * 1000L

        @Volatile
        private var current: FlipboardManager? = null

        val instance: FlipboardManager
            @JvmName("instance") get() = current ?: throw IllegalStateException("FlipboardManager is not created yet")

        @JvmStatic
        fun getInstance(): FlipboardManager = instance

        @JvmField
        val appAccessor = AppAccessor

        /** Devices made by Barnes & Noble. */
        @JvmField
        val isNookDevice: Boolean = Build.MANUFACTURER.equals("BarnesAndNoble", ignoreCase = true)
    }
}
