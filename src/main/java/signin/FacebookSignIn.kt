/*
 * Runs Facebook login and reports to a SignInResultListener. prepare reuses a current, unexpired
 * access token, or else starts a read-permission login. handleResult forwards activity results to
 * the SDK callback manager, which then fires the registered callback. The callback manager is
 * created per instance, so handleResult must be called on the same object that ran prepare.
 */
package signin

import android.app.Activity
import android.content.Intent

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

import flipboard.service.AppConfig

import app.feed.SignInResult.SignInMethod

class FacebookSignIn(private val resultListener: SignInResultListener) : ActivityResultHandler {

    private val callbackManager: CallbackManager = CallbackManager.Factory.create()

    override fun prepare(activity: Activity) {
        val accessToken = AccessToken.getCurrentAccessToken()
        // A live token skips the login UI, and success is reported at once with the stored token.
        if (accessToken != null && !accessToken.isExpired) {
            resultListener.onSignInSuccess("facebook", accessToken.token, null, null)
        } else {
            val callback: FacebookCallback<LoginResult> = object : FacebookCallback<LoginResult> {
                override fun onSuccess(result: LoginResult) {
                    resultListener.onSignInSuccess("facebook", result.accessToken.token, null, null)
                }

                override fun onCancel() {
                    resultListener.onSignInCancelled(SignInMethod.facebook)
                }

                override fun onError(error: FacebookException) {
                    resultListener.onSignInError("facebook", null, error.message)
                }
            }
            LoginManager.getInstance().registerCallback(callbackManager, callback)

            // The config value is one comma-separated string, so "a,b" yields the two permissions
            // "a" and "b".
            val permissions = AppConfig.getInstance().facebookSingleSignOnReadPermissions
            LoginManager.getInstance().logInWithReadPermissions(activity, permissions.split(','))
        }
    }

    override fun handleResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Returns the SDK's answer on whether this request code belonged to Facebook login, which
        // lets SignInFlow try the next handler when it did not.
        return callbackManager.onActivityResult(requestCode, resultCode, data)
    }
}
