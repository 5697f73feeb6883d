package app.feed

import flipboard.service.FlipboardManager
import flipboard.toolbox.usage.UsageEvent

/**
 * What a sign-in attempt can report: the methods a user signs in with, a saved credential, and the
 * usage event for an attempt that could not start for want of a network.
 */
object SignInResult {

    enum class SignInMethod {
        facebook, google, samsung, twitter, flipboard
    }

    /** An account name and password, as saved in or picked from the device's password store. */
    data class SmartLockCredential(val id: String, val password: String?) {
        @Volatile
        private var used = false

        /** True once the credential was submitted to sign in. */
        fun isUsed(): Boolean = used

        fun markUsed() {
            used = true
        }

        /** A saved credential carries its password; a sign-in hint names only the account. */
        fun isSavedCredential(): Boolean = password != null
    }

    /** True when the current user is signed in to an account rather than anonymous. */
    fun isSignedIn(): Boolean = FlipboardManager.instance.isLoggedIn()

    /**
     * Logs a sign-in attempt that failed before it started. errorCode names the cause, e.g.
     * UsageEvent.EventDataType.no_network.
     */
    fun reportNoNetwork(errorCode: String, signInMethod: SignInMethod, isFirstLaunch: Boolean) {
        UsageEvent.create(UsageEvent.EventAction.login, if (isFirstLaunch) UsageEvent.EventCategory.firstlaunch else UsageEvent.EventCategory.general).apply {
            set(UsageEvent.CommonEventData.target_id, signInMethod)
            set(UsageEvent.CommonEventData.success, 0)
            set(UsageEvent.CommonEventData.error, errorCode)
        }.submit()
    }
}
