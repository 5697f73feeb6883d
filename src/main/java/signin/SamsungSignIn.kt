/*
 * Runs Samsung account sign-in as two chained activities. prepare opens the account app's
 * disclaimer screen, and an OK result carrying the agreement flag starts a second access-token
 * request under samsungRequestCode. handleResult routes on which of the two request codes arrived
 * and turns each outcome into a success, cancel or error on the listener. Unknown codes return
 * false so other handlers can claim them, and the two codes must differ, since the first matching
 * branch wins.
 */
package signin

import android.app.Activity
import android.content.Context
import android.content.Intent

import flipboard.service.ConfigRepository
import flipboard.toolbox.usage.UsageEvent

import app.ext.DimensionUtils
import app.feed.SignInResult.SignInMethod

import res.StringRes as StringR

class SamsungSignIn(private val requestCode: Int, private val samsungRequestCode: Int, private val resultListener: SignInResultListener) : ActivityResultHandler {

    override fun prepare(activity: Activity) {
        val samsungIntent = Intent()
        // Targets the account app's AccountView activity by explicit class name; isAvailable
        // checks that this package is installed before the handler is created.
        samsungIntent.setClassName("com.osp.app.signin", "com.osp.app.signin.AccountView")
        samsungIntent.putExtra("client_id", "YOUR_SAMSUNG_CLIENT_ID")
        samsungIntent.putExtra("account_mode", "AGREE_TO_DISCLAIMER")
        samsungIntent.putExtra("OSP_VER", "OSP_02")
        activity.startActivityForResult(samsungIntent, requestCode)
    }

    override fun handleResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return when (requestCode) {
            this.requestCode -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        // Agreement must be explicit: a missing extra or null data counts as not
                        // agreed and is reported with a localized message.
                        if (data?.getBooleanExtra("is_agree_to_disclaimer", false) == true) {
                            val samsungProfileIntent = Intent("com.msc.action.samsungaccount.REQUEST_ACCESSTOKEN")
                            samsungProfileIntent.putExtra("client_id", "YOUR_SAMSUNG_CLIENT_ID")
                            // Asks for these extra values alongside the token; the second step
                            // reads api_server_url back from the result.
                            samsungProfileIntent.putExtra("additional", arrayOf("api_server_url", "auth_server_url", "login_id", "login_id_type"))
                            activity.startActivityForResult(samsungProfileIntent, samsungRequestCode)
                        } else {
                            resultListener.onSignInError("samsung", activity.getString(StringR.login_activity_samsung_error_dialog_message), "need_agree_to_disclaimer")
                        }
                        true
                    }
                    Activity.RESULT_CANCELED -> {
                        resultListener.onSignInCancelled(SignInMethod.samsung)
                        true
                    }
                    else -> {
                        // Any result code other than OK or CANCELED on the first step is reported
                        // as not logged in to a Samsung account.
                        resultListener.onSignInError("samsung", activity.getString(StringR.login_activity_samsung_not_logged_in_dialog_message), "not_logged_in_to_samsung_account")
                        true
                    }
                }
            }
            samsungRequestCode -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        // A missing token or null data is reported as empty_token; otherwise the
                        // token becomes the bearer token.
                        data?.getStringExtra("access_token")?.let { accessToken ->
                            var apiServerUrl = data.getStringExtra("api_server_url")
                            if (apiServerUrl != null && !apiServerUrl.startsWith("http")) {
                                apiServerUrl = "https://$apiServerUrl"
                            }
                            resultListener.onSignInSuccess("samsung", accessToken, null, apiServerUrl)
                        } ?: run {
                            resultListener.onSignInError("samsung", null, UsageEvent.EventDataType.empty_token.name)
                        }
                        true
                    }
                    Activity.RESULT_CANCELED -> {
                        resultListener.onSignInCancelled(SignInMethod.samsung)
                        true
                    }
                    else -> true
                }
            }
            else -> false
        }
    }

    companion object {
        fun isAvailable(context: Context): Boolean {
            // Both the remote config flag and an installed account app are required.
            return ConfigRepository.getConfig().enableSamsungSso && DimensionUtils.isPackageInstalled(context, "com.osp.app.signin")
        }
    }
}
