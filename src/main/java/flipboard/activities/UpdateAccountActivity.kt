/*
 * onCreate builds four text fields and a Save button; the name and username are prefilled from the
 * stored account of the app's own service. Save reads each field through value(), so a blank field
 * becomes null, and passes them to save(). save() chains the profile request and the optional
 * email request into one Observable run on an IO thread. When it completes on the main thread, a
 * success message shows and the screen finishes. Any error, including a refused request, shows the
 * profile error text, and the button stays disabled and the loading indicator shown until the
 * request ends.
 */
package flipboard.activities

import android.app.Activity
import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import app.rx.ActionCallback
import flipboard.service.FlipboardManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.IOException
import res.StringRes

/**
 * Edits the user's account: name, username, the text about the user, and the email address.
 * Empty fields are left as they are on the server. Saving sends the profile and, when one was
 * entered, the email address, and closes the screen with RESULT_OK once both are accepted.
 */
class UpdateAccountActivity : FlipboardActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(StringRes.updateAccountTitle)
        // With no stored account, the name and username fields start empty.
        val account = FlipboardManager.instance.user.getAccount(SERVICE_FLIPBOARD)

        val padding = (16 * resources.displayMetrics.density).toInt()
        val content = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
        }
        val name = field(StringRes.updateAccountName, InputType.TYPE_TEXT_VARIATION_PERSON_NAME, account?.name)
        val username = field(StringRes.updateAccountUsername, InputType.TYPE_TEXT_VARIATION_NORMAL, account?.screenname)
        // Description and email start empty, so unless the user types into them they are sent as
        // null.
        val description = field(StringRes.updateAccountDescription, InputType.TYPE_TEXT_FLAG_MULTI_LINE, null)
        val email = field(StringRes.updateAccountEmail, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, null)
        val save = Button(this).apply { text = getString(StringRes.save) }
        save.setOnClickListener {
            // Disabled until the request ends, so a second tap cannot start a second save.
            save.isEnabled = false
            loadingState.setShowing(true).show()
            save(name.value(), username.value(), description.value(), email.value())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete {
                    // Reached only after the profile request and, when an email was entered, the
                    // email request have both completed.
                    getMessageBar().showSuccess(getString(StringRes.updateAccountSaved))
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                .doOnError { getMessageBar().showError(getString(StringRes.profileUpdateError)) }
                .doFinally {
                    // Runs on success and on error alike. On error the screen stays open, so the
                    // button must be usable again.
                    save.isEnabled = true
                    loadingState.setShowing(false).show()
                }
                .subscribe(ActionCallback())
        }
        listOf(name, username, description, email, save).forEach { content.addView(it) }
        setContentView(content)
    }

    /**
     * Every field is a text field; the variation only adds its flavor. For example,
     * TYPE_TEXT_FLAG_MULTI_LINE lets the description span several lines.
     */
    private fun field(hintRes: Int, variation: Int, initial: String?) = EditText(this).apply {
        hint = getString(hintRes)
        inputType = InputType.TYPE_CLASS_TEXT or variation
        setText(initial)
    }

    /**
     * Trims the text and turns an empty result into null. For example, "   " gives null and " abc
     * " gives "abc".
     */
    private fun EditText.value(): String? = text.toString().trim().ifEmpty { null }

    /** Sends the profile, then the email address when there is one; a refusal is an error. */
    private fun save(name: String?, username: String?, description: String?, email: String?): Observable<Unit> {
        val api = FlipboardManager.instance.getFlap().getApi()
        val profile = api.updateAccountProfile(name, null, description, username, false).map { userInfo ->
            if (!userInfo.success) {
                // Throwing turns a refused update into an error, so doOnError runs and the email
                // step never starts.
                throw IOException(userInfo.errormessage ?: "updateAccountProfile failed")
            }
            // The services list returned with the profile, when present, is stored on the user.
            userInfo.myServices?.let { FlipboardManager.instance.user.setMyServices(it) }
            Unit
        }
        // With no email, an empty Observable completes at once, so the chain completes right after
        // the profile step. The map's if without an else yields Unit, which matches the profile
        // step's type.
        val emailUpdate = if (email == null) Observable.empty() else api.updateEmail(email).map { result ->
            if (!result.success) {
                throw IOException(result.errormessage ?: "updateEmail failed")
            }
        }
        // concat subscribes to emailUpdate only after profile completes, so no email request is
        // sent if the profile step fails.
        return Observable.concat(profile, emailUpdate)
    }

    companion object {
        const val EXTRA_NAV_FROM = "extra_nav_from"
        private const val SERVICE_FLIPBOARD = "flipboard"
    }
}
