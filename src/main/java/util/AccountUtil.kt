package util

import flipboard.service.FlipboardManager

/** Questions about the user's account. */
object AccountUtil {

    /** No one is logged in: the user is the anonymous one. */
    @JvmStatic
    fun isLoggedOut(): Boolean = !FlipboardManager.instance.isLoggedIn()
}
