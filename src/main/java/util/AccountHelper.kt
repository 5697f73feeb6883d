package util

import flipboard.service.FlipboardManager

object AccountHelper {
    /** True while the user has not signed in to an account. */
    fun isAnonymous(): Boolean = !FlipboardManager.instance.isLoggedIn
}
