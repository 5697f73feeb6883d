package signin

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.auth.api.identity.BeginSignInRequest
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.common.api.ApiException

/**
 * Keeps the password saved on the device in step with account changes made in the app: it checks
 * which account the saved password belongs to and saves the new one.
 */
class SignInHelper(private val activity: FragmentActivity) : CredentialHandler(activity) {

    private val signInClient by lazy { Identity.getSignInClient(activity) }

    private var verifyCallback: ((Boolean) -> Unit)? = null
    private var verifyEmail: String? = null

    /**
     * Asks the saved-password store for the password the user keeps for this app; [callback]
     * hears true when the one the user confirms belongs to [email]. With no saved password, or if
     * the user declines, it hears false.
     */
    fun verifyEmail(email: String, callback: (Boolean) -> Unit) {
        verifyEmail = email
        verifyCallback = callback
        val request = BeginSignInRequest.builder()
            .setPasswordRequestOptions(BeginSignInRequest.PasswordRequestOptions.builder().setSupported(true).build())
            .setAutoSelectEnabled(true)
            .build()
        signInClient.beginSignIn(request)
            .addOnSuccessListener { result ->
                activity.startIntentSenderForResult(result.pendingIntent.intentSender, REQUEST_VERIFY_EMAIL, null, 0, 0, 0)
            }
            .addOnFailureListener { finishVerify(false) }
    }

    /** Saves [password] under the account's new [email]; [onComplete] runs once the user has answered. */
    fun updateEmail(activity: Activity, email: String, password: String, requestCode: Int, onComplete: () -> Unit) {
        saveCredential(activity, email, password, requestCode, onComplete)
    }

    /** Completes a check or a save started here; other results are left alone. */
    fun handleResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode != REQUEST_VERIFY_EMAIL) {
            return handleCredentialResult(requestCode, resultCode, data)
        }
        val id = if (resultCode == Activity.RESULT_OK) {
            try {
                signInClient.getSignInCredentialFromIntent(data).id
            } catch (e: ApiException) {
                null
            }
        } else null
        finishVerify(id != null && id.equals(verifyEmail, ignoreCase = true))
        return true
    }

    private fun finishVerify(verified: Boolean) {
        val callback = verifyCallback
        verifyCallback = null
        verifyEmail = null
        callback?.invoke(verified)
    }

    private companion object {
        const val REQUEST_VERIFY_EMAIL = 3001
    }
}
