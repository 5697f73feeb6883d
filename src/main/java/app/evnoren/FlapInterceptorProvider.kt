package app.evnoren

import config.AppConfigProvider
import config.DisplayConfigProvider
import config.FlapConfigProvider
import config.LocaleProvider
import okhttp3.Interceptor
import user.UserInfoProvider

/** The URL interceptor of the app's API, made by the service factory from the app's settings. */
object FlapInterceptorProvider {

    @JvmStatic
    fun provideInterceptor(
        factory: FlapServiceFactory,
        appConfig: AppConfigProvider,
        displayConfig: DisplayConfigProvider,
        localeProvider: LocaleProvider,
        flapConfig: FlapConfigProvider,
        userInfo: UserInfoProvider,
    ): Interceptor = factory.createInterceptor(appConfig, displayConfig, localeProvider, flapConfig, userInfo)
}
