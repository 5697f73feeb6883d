package app.network

import android.os.Build
import config.AppConfigProvider
import config.DisplayConfigProvider
import config.LocaleProvider
import flipboard.service.FlipboardManager
import okhttp3.Interceptor

/**
 * The interceptor that sends the data every API call shares as headers: which app and version on
 * which device and system (User-Agent), and the user's language. It runs after the URL
 * interceptor, so a header the caller set itself is kept.
 */
object NetworkInterceptorProvider {

    @JvmStatic
    fun provide(
        appConfig: AppConfigProvider,
        localeProvider: LocaleProvider,
        displayConfig: DisplayConfigProvider,
        deviceInfo: FlipboardManager.DeviceInfo,
    ): Interceptor = Interceptor { chain ->
        val original = chain.request()
        val request = original.newBuilder().apply {
            if (original.header("User-Agent") == null) {
                header(
                    "User-Agent",
                    "${appConfig.app}/${deviceInfo.versionName} (Android ${Build.VERSION.RELEASE}; " +
                        "${deviceInfo.model}; ${displayConfig.variant})"
                )
            }
            if (original.header("Accept-Language") == null) {
                header("Accept-Language", localeProvider.language)
            }
        }.build()
        chain.proceed(request)
    }
}
