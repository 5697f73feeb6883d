package flipboard.service

import android.content.Context
import okhttp3.Interceptor

/**
 * The app's manager under the name the config and DI code use. It is the same object as
 * [FlipboardManager.instance]: the app creates one AppManager, and both names reach it.
 */
class AppManager(appContext: Context, interceptors: List<Interceptor>) : FlipboardManager(appContext, interceptors) {

    companion object {
        val instance: AppManager
            @JvmName("instance") get() = FlipboardManager.instance as AppManager

        @JvmStatic
        fun getInstance(): AppManager = instance
    }
}
