/*
 * Reads and saves account names and passwords through the device's saved-password store.
 * pickCredential asks the store for saved passwords and shows its picker; when that request fails
 * it shows the account chooser for Google accounts instead, which yields a name without a
 * password. saveCredential shows the store's save prompt. The owner must pass its activity results
 * to handleCredentialResult, which matches them by request code and reports a pick to the listener
 * or runs the save's completion. Only one pick and one save are tracked at a time, because each
 * call overwrites the stored codes and callbacks.
 */
package signin

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent

import androidx.fragment.app.FragmentActivity

import com.google.android.gms.auth.api.identity.BeginSignInRequest
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.auth.api.identity.SavePasswordRequest
import com.google.android.gms.auth.api.identity.SignInPassword
import com.google.android.gms.common.api.ApiException

import app.feed.SignInResult.SmartLockCredential

/**
 * Reads and writes account names and passwords in the device's saved-password store. A pick first
 * offers the saved passwords; when there are none it offers the device's Google accounts, which
 * give an account name only.
 */
abstract class CredentialHandler(private val activity: FragmentActivity) {

    interface CredentialResultListener {
        fun onCredentialPicked(credential: SmartLockCredential)

        fun onNoCredential()
    }

    /**
     * Created on first use by a pick or a pick result.
     */
    private val signInClient by lazy { Identity.getSignInClient(activity) }

    /**
     * NO_REQUEST means nothing of that kind is pending. Each code is reset when its result
     * arrives, so a repeated result is not taken twice.
     */
    private var pickRequestCode = NO_REQUEST
    private var hintRequestCode = NO_REQUEST
    private var saveRequestCode = NO_REQUEST
    private var credentialResultListener: CredentialResultListener? = null
    private var onSaveComplete: (() -> Unit)? = null

    /** The account last submitted; the account picker offers it first. */
    private var submittedId: String? = null

    /**
     * The stored id is preselected in the account chooser when the saved-password request fails.
     */
    fun submit(id: String) {
        submittedId = id
    }

    /**
     * Replaces any earlier listener and codes. The two codes must differ from each other, from the
     * save code and from Int.MIN_VALUE, because results are matched against them in a fixed order.
     */
    fun pickCredential(activity: Activity, pickRequestCode: Int, hintRequestCode: Int, listener: CredentialResultListener) {
        this.pickRequestCode = pickRequestCode
        this.hintRequestCode = hintRequestCode
        credentialResultListener = listener
        val request = BeginSignInRequest.builder()
            .setPasswordRequestOptions(BeginSignInRequest.PasswordRequestOptions.builder().setSupported(true).build())
            .build()
        signInClient.beginSignIn(request)
            .addOnSuccessListener { result ->
                activity.startIntentSenderForResult(result.pendingIntent.intentSender, pickRequestCode, null, 0, 0, 0)
            }
            .addOnFailureListener {
                // No saved password: offer the Google accounts on the device instead.
                val selected = submittedId?.let { Account(it, GOOGLE_ACCOUNT_TYPE) }
                // Only accounts of type "com.google" are listed, with the submitted one
                // preselected when there is one.
                val hintIntent = AccountManager.newChooseAccountIntent(selected, null, arrayOf(GOOGLE_ACCOUNT_TYPE), null, null, null, null)
                activity.startActivityForResult(hintIntent, hintRequestCode)
            }
    }

    /**
     * A null password is saved as an empty string. If the request fails, onComplete runs at once;
     * otherwise it runs when the prompt's result comes back.
     */
    fun saveCredential(activity: Activity, id: String, password: String?, requestCode: Int, onComplete: () -> Unit) {
        saveRequestCode = requestCode
        onSaveComplete = onComplete
        val request = SavePasswordRequest.builder().setSignInPassword(SignInPassword(id, password ?: "")).build()
        Identity.getCredentialSavingClient(activity).savePassword(request)
            .addOnSuccessListener { result ->
                activity.startIntentSenderForResult(result.pendingIntent.intentSender, requestCode, null, 0, 0, 0)
            }
            .addOnFailureListener { finishSave() }
    }

    /** Returns true when the result belongs to a pick or save started here. */
    fun handleCredentialResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Branches are checked from top to bottom. With pick code 10 and hint code 11, a result
        // for 11 takes the hint branch; if both were 10, the pick branch would always win.
        return when (requestCode) {
            NO_REQUEST -> false
            pickRequestCode -> {
                pickRequestCode = NO_REQUEST
                // Any result other than RESULT_OK, or an ApiException while reading the
                // credential, is delivered as no credential.
                val credential = if (resultCode == Activity.RESULT_OK) {
                    try {
                        signInClient.getSignInCredentialFromIntent(data).let { SmartLockCredential(it.id, it.password) }
                    } catch (e: ApiException) {
                        null
                    }
                } else null
                deliver(credential)
                true
            }
            hintRequestCode -> {
                hintRequestCode = NO_REQUEST
                // The chooser gives only an account name, so the credential carries no password.
                val accountName = if (resultCode == Activity.RESULT_OK) data?.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) else null
                deliver(accountName?.let { SmartLockCredential(it, null) })
                true
            }
            saveRequestCode -> {
                saveRequestCode = NO_REQUEST
                finishSave()
                true
            }
            else -> false
        }
    }

    private fun deliver(credential: SmartLockCredential?) {
        // Without a listener the result is dropped. The listener is kept after delivery.
        val listener = credentialResultListener ?: return
        if (credential != null) listener.onCredentialPicked(credential) else listener.onNoCredential()
    }

    private fun finishSave() {
        // Cleared before the call, so a second finish does nothing and a save started inside the
        // callback keeps its own completion.
        val done = onSaveComplete
        onSaveComplete = null
        done?.invoke()
    }

    private companion object {
        const val NO_REQUEST = Int.MIN_VALUE
        const val GOOGLE_ACCOUNT_TYPE = "com.google"
    }
}
