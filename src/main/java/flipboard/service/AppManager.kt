package flipboard.service

import android.content.Context
import okhttp3.Interceptor

/**
 * The app's manager under the name the config and DI code use. It is the same object as
 * [FlipboardManager.instance]: the app creates one AppManager, and both names reach it.
 */
class AppManager(appContext: Context, interceptors: List<Interceptor>) : FlipboardManager(appContext, interceptors) {

    private val userResetState by lazy { UserResetState(this, globalSharedPrefs) }

    /** The partner (briefing) edition has no home screen of its own: a launch of it forwards on. */
    fun mainActivityShouldBeHidden(): Boolean = isBriefing

    /**
     * A smart link is opened once an earlier launch has set the app up; on the first launch ever
     * it waits until setup is done.
     */
    fun shouldOpenSmartLink(): Boolean = getLaunchCount() > 1

    /** The pending reset of the current user. */
    fun currentUserState(): UserResetState = userResetState

    companion object {
        val instance: AppManager
            @JvmName("instance") get() = FlipboardManager.instance as AppManager

        @JvmStatic
        fun getInstance(): AppManager = instance
    }
}
