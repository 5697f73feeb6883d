package app.feed

import android.content.Context
import android.os.UserManager
import flipboard.service.FlipboardManager

/**
 * Facts about the device the app runs on.
 */
object DeviceInfo {

    /**
     * True when the device's user may not add or remove accounts (a managed or restricted
     * profile), so only an account already on the device can be used to sign in.
     */
    fun isRestricted(): Boolean {
        val userManager = FlipboardManager.instance.appContext.getSystemService(Context.USER_SERVICE) as? UserManager ?: return false
        return userManager.userRestrictions.getBoolean(UserManager.DISALLOW_MODIFY_ACCOUNTS, false)
    }
}
