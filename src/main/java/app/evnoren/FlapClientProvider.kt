package app.evnoren

import config.FlapConfigProvider
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Converter

/**
 * The app's API service on the shared HTTP client: the URL interceptor runs first, then the
 * shared-data one.
 */
object FlapClientProvider {

    @JvmStatic
    fun provideFlapService(
        factory: FlapServiceFactory,
        httpClient: OkHttpClient,
        flapConfig: FlapConfigProvider,
        flapInterceptor: Interceptor,
        networkInterceptor: Interceptor,
        converterFactories: Set<@JvmSuppressWildcards Converter.Factory>,
    ): FlapService = factory.createService(httpClient, flapConfig, flapInterceptor, networkInterceptor, converterFactories)
}
