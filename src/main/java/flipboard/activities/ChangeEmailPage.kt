/*
 * Builds the change-email screen: a new-address field and a password field validated as the user
 * types, a submit button enabled only when both are filled and free of errors, and a submit step
 * that calls the account update API. On success it refreshes the user's services and, when Google
 * sign-in is available and both old and new addresses are known, asks the sign-in helper to verify
 * the old address and update the stored credential before closing the activity; otherwise it
 * closes at once. Failures show an error message and bring the button back from its progress
 * state.
 */
package flipboard.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.text.Editable
import android.util.Patterns
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import app.ext.getColorCompat
import app.ext.hideSoftInput
import app.ext.observeOnMainThread
import app.ext.subscribeOnIo
import flipboard.gui.IconButton
import flipboard.gui.SimpleTextWatcher
import flipboard.service.FlipboardManager
import app.rx.ActionCallback
import res.R
import signin.GoogleSignInHandler
import signin.SignInHelper

internal class ChangeEmailPage(private val activity: FlipboardActivity) : GenericActivity.Page {
    override val title = activity.getString(R.string.change_email)
    override val pageKey = "change_email"

    @SuppressLint("InflateParams")
    private val contentView = LayoutInflater.from(activity).inflate(R.layout.change_email, null)
    private val currentEmailView = contentView.findViewById<TextView>(R.id.change_email_current)
    private val newEmailLayout = contentView.findViewById<TextInputLayout>(R.id.change_email_new_input_layout)
    private val newEmailView = contentView.findViewById<TextView>(R.id.change_email_new)
    private val passwordLayout = contentView.findViewById<TextInputLayout>(R.id.change_email_password_input_layout)
    private val passwordView = contentView.findViewById<TextView>(R.id.change_email_password)
    private val submitButton = contentView.findViewById<IconButton>(R.id.change_email_button)

    private val disabledBackgroundColor = activity.getColorCompat(R.color.gray_553)
    private val enabledBackgroundColor = activity.getColorCompat(R.color.brand_red)
    private val enabledTextColor = activity.getColorCompat(R.color.white)
    private val disabledTextColor = activity.getColorCompat(R.color.gray_509)

    /**
     * Null when Google sign-in is unavailable, which skips the credential update after success and
     * makes onActivityResult do nothing.
     */
    private val accountHelper = if (GoogleSignInHandler.isAvailable(activity)) {
        SignInHelper(activity)
    } else {
        null
    }

    private val reasonRequired = activity.getString(R.string.create_account_reason_required)
    private val reasonInvalid = activity.getString(R.string.create_account_reason_invalid_email)

    /**
     * Read once at construction; it is shown on screen, used to reject re-entering the same
     * address, and passed as the old address to verification.
     */
    private val currentEmail = FlipboardManager.instance.user.getAccount("flipboard")?.email

    init {
        currentEmailView.text = currentEmail
        // These validation watchers are added before enableWatcher, so on each edit the error
        // fields already reflect the new text when the enable check reads them.
        newEmailView.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable) {
                val text = editable.toString()
                newEmailLayout.error = when {
                    text.isBlank() -> reasonRequired
                    !Patterns.EMAIL_ADDRESS.matcher(text).matches() || text == currentEmail -> reasonInvalid
                    else -> {
                        null
                    }
                }
            }
        })
        passwordView.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable) {
                val text = editable.toString()
                passwordLayout.error = when {
                    text.isBlank() -> reasonRequired
                    else -> {
                        null
                    }
                }
            }
        })
        val enableWatcher = object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                // The button is enabled only when both fields have non-blank text and neither
                // layout shows an error.
                val hasValues = !newEmailView.text.isBlank() && !passwordView.text.isBlank()
                val noErrors = newEmailLayout.error == null && passwordLayout.error == null
                applySubmitEnabled(hasValues && noErrors)
            }
        }
        newEmailView.addTextChangedListener(enableWatcher)
        passwordView.addTextChangedListener(enableWatcher)
        newEmailView.setOnEditorActionListener(this@ChangeEmailPage::onEditorAction)
        passwordView.setOnEditorActionListener(this@ChangeEmailPage::onEditorAction)
        submitButton.setOnClickListener {
            submit()
        }
        // Starts disabled because both fields are empty and no watcher has fired yet.
        applySubmitEnabled(false)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onEditorAction(view: TextView?, i: Int, event: KeyEvent?): Boolean {
        val hasValues = !newEmailView.text.isBlank() && !passwordView.text.isBlank()
        val noErrors = newEmailLayout.error == null && passwordLayout.error == null
        // Submits only on the IME Done action or an Enter key, and returns true to consume the
        // event only when it actually submitted.
        val submit = hasValues && noErrors && (i == EditorInfo.IME_ACTION_DONE || event?.keyCode == KeyEvent.KEYCODE_ENTER)
        if (submit) {
            submit()
        }
        return submit
    }

    private fun applySubmitEnabled(enable: Boolean) {
        submitButton.isEnabled = enable
        if (enable) {
            submitButton.setTextColor(enabledTextColor)
            submitButton.setBackgroundTintColor(enabledBackgroundColor)
        } else {
            submitButton.setTextColor(disabledTextColor)
            submitButton.setBackgroundTintColor(disabledBackgroundColor)
        }
    }

    private fun submit() {
        if (submitButton.isClickable) {
            contentView.hideSoftInput()
            // Progress is hidden again on every failure path; on success the activity finishes
            // instead.
            submitButton.showProgress(activity.getString(R.string.progressbar_loading))
            val password = passwordView.text.toString()
            // The request runs on the IO scheduler and its result is handled on the main thread,
            // where the views are updated.
            FlipboardManager.instance.apiClient.api.updateAccount(newEmailView.text.toString(), password)
                    .subscribeOnIo()
                    .observeOnMainThread()
                    .doOnNext {
                        if (it.success) {
                            FlipboardManager.instance.user.updateServices(it.myServices)
                            val newEmail: String?
                            val account = FlipboardManager.instance.user.getAccount("flipboard")
                            // The new address is read back from the refreshed account rather than
                            // from the typed text.
                            newEmail = account?.email
                            if (accountHelper != null && currentEmail != null
                                    && !currentEmail.isBlank() && newEmail != null && !newEmail.isBlank()) {
                                // The credential update runs only after the old address is
                                // verified; either way the activity finishes, via the completion
                                // callback of updateEmail on the verified path.
                                accountHelper.verifyEmail(currentEmail, { verified ->
                                    if (verified) {
                                        accountHelper.updateEmail(activity, newEmail, password, 3000, { activity.finish() })
                                    } else {
                                        activity.finish()
                                    }
                                })
                            } else {
                                activity.finish()
                            }
                        } else {
                            val errormessage = it.errormessage
                            val client = FlipboardManager.instance.networkManager
                            // Offline wins over everything; a blank or missing server message
                            // falls back to a generic string; 0 means show the server's own text.
                            // Example: online with errormessage "Email taken" gives 0, so "Email
                            // taken" is shown.
                            var displayError = when {
                                !client.isConnected() -> R.string.user_offline_error
                                errormessage == null || errormessage.isBlank() -> R.string.legacy_user_error_new_version
                                else -> 0
                            }
                            val message: String
                            message = if (displayError != 0) {
                                activity.getString(displayError)
                            } else {
                                // The non-null assertion holds because 0 is chosen only when
                                // errormessage is non-null and not blank.
                                errormessage!!
                            }
                            activity.feedbackHelper.showError(message)
                            submitButton.hideProgress()
                        }
                    }
                    .doOnError { submitButton.hideProgress() }
                    .subscribe(ActionCallback())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwards activity results so the sign-in helper can finish flows it started.
        accountHelper?.handleResult(requestCode, resultCode, data)
    }

    override fun getContentView(): View {
        return contentView
    }
}
