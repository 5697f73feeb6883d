package flipboard.app

import android.app.Application
import android.content.pm.ApplicationInfo
import androidx.core.content.pm.PackageInfoCompat
import app.ads.OmidManager
import app.di.InjectedApplicationBase
import app.feed.Logger
import config.AppConfig
import flipboard.service.AppManager
import flipboard.toolbox.usage.AppUsageManager
import flipboard.toolbox.usage.UsageEvent
import flipboard.toolbox.usage.UsageManager

/**
 * The app's Application. The graph injects the one [AppManager] (which applies the day/night theme
 * and the chosen locale as it is made) before [onCreate] runs; [onCreate] then runs the injected
 * network setup and starts usage reporting.
 */
class FlipboardApplication : InjectedApplicationBase() {

    /** Network setup the graph hands over, run with this application on create. */
    @JvmField
    var callback: ((Application) -> Unit)? = null

    lateinit var appManager: AppManager

    lateinit var usageManager: AppUsageManager
        private set

    override fun onCreate() {
        super.onCreate()
        callback?.invoke(this)
        registerActivityLifecycleCallbacks(app.ext.ActivityTrackerCallbacks)
        usageManager = AppUsageManager(
            this,
            appManager.networkManager.httpClient,
            appManager.sharedPreferences,
            if (appManager.isTablet) UsageEvent.ProductType.tablet else UsageEvent.ProductType.phone,
            appVersionString(),
            currentUserId = { appManager.user.uid.toLongOrNull() ?: 0L },
            deviceId = { appManager.udid },
            logToServer = { throwable, message -> Logger.MAIN.error("%s: %s", message, throwable) }
        )
        OmidManager.activate(
            this,
            packageManager.getPackageInfo(packageName, 0).versionName.orEmpty(),
            AppConfig.debug,
            logToServer = { throwable, message -> Logger.MAIN.error("%s: %s", message, throwable) }
        )
    }

    private fun appVersionString(): String {
        val info = packageManager.getPackageInfo(packageName, 0)
        val versionName = info.versionName.orEmpty()
        val isDebuggable = AppConfig.debug || (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        return UsageManager.constructAppVersionString(
            versionName,
            PackageInfoCompat.getLongVersionCode(info).toInt(),
            versionName.contains("beta", ignoreCase = true),
            isDebuggable
        )
    }
}
