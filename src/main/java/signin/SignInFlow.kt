/*
 * Coordinates the provider handlers for one activity. Each init call creates its handler only if
 * that provider can be used. signIn tracks the tap, checks the network and starts the chosen
 * provider, and onActivityResult offers results to the handlers until one consumes them.
 * Credential pick, submit and save go only through the Google handler. Providers that were never
 * initialised stay null, so signIn and the credential calls do nothing for them, and init must run
 * before signIn.
 */
package signin

import android.content.Intent

import flipboard.activities.FlipboardActivity
import flipboard.service.FlipboardManager
import flipboard.toolbox.usage.UsageEvent

import app.feed.DeviceInfo
import app.feed.FirstLaunchDialogs
import app.feed.SignInResult
import app.feed.SignInResult.SignInMethod
import app.feed.SignInResult.SmartLockCredential

class SignInFlow(private val flipboardActivity: FlipboardActivity, private val samsungAllowed: Boolean, private val resultListener: SignInResultListener) {

    private var googleSignIn: GoogleSignInHandler? = null

    private var facebookSignIn: FacebookSignIn? = null

    private var twitterSignIn: TwitterSignIn? = null

    private var samsungSignIn: SamsungSignIn? = null

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // any stops at the first handler that returns true, so the order is Facebook, Google,
        // Twitter, then Samsung; null handlers are skipped, and with none initialised the result
        // is false.
        return listOfNotNull(facebookSignIn, googleSignIn, twitterSignIn, samsungSignIn).any {
            it.handleResult(flipboardActivity, requestCode, resultCode, data)
        }
    }

    fun signIn(signInMethod: SignInMethod, allowLogin: Boolean, isFirstLaunch: Boolean, navFrom: String): Boolean {
        val firstLaunchDialogs = FirstLaunchDialogs
        firstLaunchDialogs.trackSignInTap(allowLogin, if (FlipboardManager.instance.isBranchFirstLaunch) UsageEvent.EventCategory.branch_firstlaunch else UsageEvent.EventCategory.firstlaunch, navFrom, signInMethod)
        // When the no-network dialog is shown, the failure is reported and no provider starts, so
        // false is returned; otherwise true is returned even if the chosen provider was not
        // initialised.
        if (firstLaunchDialogs.showNoNetworkDialog(flipboardActivity)) {
            SignInResult.reportNoNetwork(UsageEvent.EventDataType.no_network.name, signInMethod, isFirstLaunch)
            return false
        }
        // Unlisted methods, and methods whose handler was never initialised, map to null, so
        // prepare is skipped.
        when (signInMethod) {
            SignInMethod.facebook -> {
                facebookSignIn
            }

            SignInMethod.google -> {
                googleSignIn
            }

            SignInMethod.samsung -> {
                samsungSignIn
            }

            SignInMethod.twitter -> {
                twitterSignIn
            }
            else -> null
        }?.prepare(flipboardActivity)
        return true
    }

    fun submitCredential(userCredential: SmartLockCredential) {
        // The credential is marked used only when a Google handler exists to submit it.
        if (googleSignIn != null) userCredential.markUsed()
        googleSignIn?.submit(userCredential.id)
    }

    fun initFacebook(): Boolean {
        facebookSignIn = FacebookSignIn(resultListener)
        return true
    }

    fun initGoogle(googlePlusRequestCode: Int): Boolean {
        val canInit = GoogleSignInHandler.isAvailable(flipboardActivity)
        if (canInit) {
            googleSignIn = GoogleSignInHandler(flipboardActivity, GoogleSignInHandler.AuthScope.SignInOnly, googlePlusRequestCode, resultListener)
        }
        return canInit
    }

    fun initSamsung(samsungRequestCode: Int, samsungRequestCodeProfile: Int): Boolean {
        // Samsung needs either a restricted device or the samsungAllowed flag, and also passes the
        // provider's own availability check.
        val canInit = (DeviceInfo.isRestricted() || samsungAllowed) && SamsungSignIn.isAvailable(flipboardActivity)
        if (canInit) {
            samsungSignIn = SamsungSignIn(samsungRequestCode, samsungRequestCodeProfile, resultListener)
        }
        return canInit
    }

    fun initTwitter(): Boolean {
        twitterSignIn = TwitterSignIn(resultListener)
        return true
    }

    fun requestCredential(isFirstLaunch: Boolean, googlePickRc: Int, googlePickRequestCode: Int, credentialResultListener: CredentialHandler.CredentialResultListener): Boolean {
        // Returns true whenever a Google handler exists, even when the no-network dialog stopped
        // the pick.
        val requested = googleSignIn != null
        if (requested) {
            if (FirstLaunchDialogs.showNoNetworkDialog(flipboardActivity)) {
                SignInResult.reportNoNetwork(UsageEvent.EventDataType.no_network.name, SignInMethod.flipboard, isFirstLaunch)
            } else {
                googleSignIn?.pickCredential(flipboardActivity, googlePickRc, googlePickRequestCode, credentialResultListener)
            }
        }
        return requested
    }

    fun saveCredential(credential: SmartLockCredential?, googleSaveCredentialRequestCode: Int, onCredentialSaveComplete: () -> Unit) {
        // onCredentialSaveComplete runs directly when there is no Google handler or no credential;
        // otherwise it is handed to saveCredential.
        googleSignIn?.let {
            if (credential != null) {
                it.saveCredential(flipboardActivity, credential.id, credential.password, googleSaveCredentialRequestCode, onCredentialSaveComplete)
            } else {
                onCredentialSaveComplete()
            }
        } ?: onCredentialSaveComplete()
    }
}
