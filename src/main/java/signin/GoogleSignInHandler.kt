/*
 * Drives Google sign-in that yields a server auth code rather than a token, alongside the
 * credential handling inherited from CredentialHandler. prepare signs out any cached account and
 * then launches the sign-in intent. handleResult first offers the result to the credential logic,
 * then decodes the sign-in result for its own request code and signs out again. The client is
 * built lazily from authScope, so its options are fixed at first use.
 */
package signin

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.fragment.app.FragmentActivity

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope

import flipboard.toolbox.usage.UsageEvent

import app.feed.SignInResult.SignInMethod

class GoogleSignInHandler(private val activity: FragmentActivity, private val authScope: AuthScope, private val requestCode: Int, private val resultListener: SignInResultListener) : CredentialHandler(activity), ActivityResultHandler {

    /**
     * Requests email, profile and an offline server auth code with force refresh on; the YouTube
     * scope adds read-only YouTube access, while SignInOnly adds nothing.
     */
    private val signInClient: GoogleSignInClient by lazy {
        val signInOptionsBuilder = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestProfile().requestServerAuthCode("YOUR_GOOGLE_SERVER_CLIENT_ID", true)
        when (authScope) {
            AuthScope.YouTube -> signInOptionsBuilder.requestScopes(Scope("https://www.googleapis.com/auth/youtube.readonly"))
            else -> {/* Intentionally empty */}
        }
        GoogleSignIn.getClient(activity, signInOptionsBuilder.build())
    }

    override fun prepare(activity: Activity) {
        // Clearing the last signed-in account first means the sign-in intent starts without a
        // cached account.
        signOutThen {
            activity.startActivityForResult(signInClient.signInIntent, requestCode)
        }
    }

    override fun handleResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Credential results take priority: any request code they handle returns true without
        // reaching the sign-in branch.
        return if (!handleCredentialResult(requestCode, resultCode, data)) {
            when (requestCode) {
                this.requestCode -> {
                    when (resultCode) {
                        Activity.RESULT_OK -> {
                            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                            // A failed task yields null, and a null or missing server auth code is
                            // reported as empty_token; getResult can throw ApiException, whose
                            // status code is turned into the error code string.
                            try {
                                (if (task.isSuccessful) task.getResult(ApiException::class.java) else null)?.serverAuthCode?.let { authCode ->
                                    resultListener.onSignInSuccess("googleplus", authCode, "authCode", null)
                                } ?: run {
                                    resultListener.onSignInError("googleplus", null, UsageEvent.EventDataType.empty_token.name)
                                }
                            } catch (e: ApiException) {
                                resultListener.onSignInError("googleplus", null, GoogleSignInStatusCodes.getStatusCodeString(e.statusCode))
                            }
                            // Signs out after every OK result, whether it succeeded or failed, so
                            // no account stays signed in locally.
                            signOutThen()
                            true
                        }
                        Activity.RESULT_CANCELED -> {
                            resultListener.onSignInCancelled(SignInMethod.google)
                            true
                        }
                        else -> true
                    }
                }
                else -> false
            }
        } else {
            true
        }
    }

    enum class AuthScope {
        SignInOnly, YouTube
    }

    /**
     * Runs onComplete after sign-out finishes when an account is cached, or at once when none is;
     * with no callback it only signs out.
     */
    private fun signOutThen(onComplete: (() -> Unit)? = null) {
        if (GoogleSignIn.getLastSignedInAccount(activity) != null) {
            signInClient.signOut().addOnCompleteListener { onComplete?.invoke() }
        } else {
            onComplete?.invoke()
        }
    }

    companion object {
        fun isAvailable(context: Context): Boolean {
            // Only SUCCESS counts, so any other Play services status, such as missing or out of
            // date, makes Google sign-in unavailable.
            return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
        }
    }
}
