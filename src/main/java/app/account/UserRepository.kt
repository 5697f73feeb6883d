package app.account

import flipboard.service.FlipboardManager

/**
 * The signed-in user as the comment screens ask for it.
 */
open class UserRepository {
    /** The user's id; "0" while signed out. */
    open fun getUserId(): String? = FlipboardManager.instance.user.uid
}
