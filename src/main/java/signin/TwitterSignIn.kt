package signin

import android.app.Activity
import android.content.Intent

import flipboard.activities.ServiceLoginActivity

import app.feed.SignInResult.SignInMethod

/**
 * Signs in through the app's own login screen for the "twitter" service. That screen takes over
 * the account the server returns, so a success carries no token of its own.
 */
class TwitterSignIn(private val resultListener: SignInResultListener) : ActivityResultHandler {

    override fun prepare(activity: Activity) {
        val intent = Intent(activity, ServiceLoginActivity::class.java).putExtra(ServiceLoginActivity.EXTRA_SERVICE, SERVICE)
        activity.startActivityForResult(intent, REQUEST_CODE)
    }

    override fun handleResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode != REQUEST_CODE) {
            return false
        }
        if (resultCode == Activity.RESULT_OK) {
            resultListener.onSignInSuccess(SERVICE, null, null, SERVICE)
        } else {
            resultListener.onSignInCancelled(SignInMethod.twitter)
        }
        return true
    }

    private companion object {
        const val SERVICE = "twitter"
        const val REQUEST_CODE = 7321
    }
}
