package flipboard.service

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import okhttp3.Interceptor
import okhttp3.OkHttpClient

/**
 * Connection state and the app's shared HTTP client, which carries the app's interceptors in
 * their given order.
 */
class NetworkManager(context: Context, interceptors: List<Interceptor>) {
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

    @get:JvmName("httpClient")
    val httpClient: OkHttpClient = OkHttpClient.Builder().apply {
        interceptors().addAll(interceptors)
    }.build()

    fun getHttpClient(): OkHttpClient = httpClient

    /** Set while the user keeps the app offline; nothing is fetched then. */
    @Volatile
    var isOfflineMode: Boolean = false

    private fun capabilities(): NetworkCapabilities? =
        connectivityManager?.let { it.getNetworkCapabilities(it.activeNetwork) }

    fun isConnected(): Boolean =
        capabilities()?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true

    /** The id of the user the requests are made for. */
    val userId: String
        get() = FlipboardManager.instance.user.userId

    fun isMetered(): Boolean = connectivityManager?.isActiveNetworkMetered ?: false

    /**
     * The user's choice to use mobile data only for fetches they ask for; while it is set, a
     * metered network counts as on-demand and automatic refreshes wait.
     */
    @Volatile
    var mobileDataOnDemand: Boolean = false

    fun isMobileDataOnDemand(): Boolean = mobileDataOnDemand && isMetered()

    /** While data is used only on demand, images load only from the cache or when tapped. */
    fun loadImagesOnDemand(): Boolean = isMobileDataOnDemand()

    /** Fetching is paused while offline mode is on. */
    fun isPaused(): Boolean = isOfflineMode

    fun isNetworkAvailable(): Boolean = isConnected() && !isPaused()
}
