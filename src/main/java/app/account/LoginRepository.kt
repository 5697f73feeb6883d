package app.account

import android.provider.Settings
import flipboard.service.FlipboardManager
import user.UserInfoProvider

/**
 * Who the API calls are made for: the signed-in user ("0" while signed out), this install's
 * tracking id, and the device's id (the install id when the system gives none).
 */
class LoginRepository(
    private val userRepository: UserRepository,
    private val manager: FlipboardManager,
) : UserInfoProvider {

    override val userId: String
        get() = userRepository.getUserId() ?: "0"

    override val tuuid: String
        get() = manager.udid

    override val deviceId: String
        get() = Settings.Secure.getString(manager.appContext.contentResolver, Settings.Secure.ANDROID_ID)
            ?: manager.udid
}
