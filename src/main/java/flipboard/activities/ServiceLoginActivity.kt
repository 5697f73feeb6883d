/*
 * The service id from the intent, which defaults to the app's own service, decides the whole
 * screen: any other service gets only a message, and the app's own service gets a name and
 * password form. The login button sends both to the API on an IO thread. The reply comes back on
 * the main thread to onLoginResult, which either shows the server's message or signs the user in
 * and finishes. From the send until the request ends, either way, the button stays disabled and
 * the loading indicator is shown.
 */
package flipboard.activities

import android.app.Activity
import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.rx.ActionCallback
import flipboard.model.UserInfo
import flipboard.service.FlipboardManager
import flipboard.service.ServiceConfigRegistry
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import res.StringRes

/**
 * Logs the user in to the service named in the "service" extra. A successful login takes over the
 * account the server returns and ends with RESULT_OK. Leaving without logging in ends with
 * RESULT_CANCELED.
 */
class ServiceLoginActivity : FlipboardActivity() {

    private lateinit var service: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        service = intent.getStringExtra(EXTRA_SERVICE) ?: SERVICE_FLIPBOARD
        // When the registry has no config for the id, the raw id is shown as the name.
        val serviceName = ServiceConfigRegistry.servicesById[service]?.name ?: service
        title = getString(StringRes.serviceLoginTitle, serviceName)
        // Set first, so that every exit other than a successful login reports RESULT_CANCELED.
        // onLoginResult later replaces it with RESULT_OK.
        setResult(Activity.RESULT_CANCELED)

        val padding = (16 * resources.displayMetrics.density).toInt()
        val content = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
        }
        // The app's own account is the one whose name and password the API takes.
        if (service != SERVICE_FLIPBOARD) {
            content.addView(TextView(this).apply { text = getString(StringRes.serviceLoginUnavailable, serviceName) })
            setContentView(content)
            return
        }
        val username = EditText(this).apply {
            hint = getString(StringRes.serviceLoginUsername)
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            isSingleLine = true
        }
        val password = EditText(this).apply {
            hint = getString(StringRes.serviceLoginPassword)
            // Single-line mode first: it sets its own transformation, which the password type then replaces.
            isSingleLine = true
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        val login = Button(this).apply { text = getString(StringRes.serviceLoginButton) }
        login.setOnClickListener {
            // The name is trimmed but the password is taken exactly as typed. If either one is
            // empty, the tap does nothing.
            val name = username.text.toString().trim()
            val secret = password.text.toString()
            if (name.isEmpty() || secret.isEmpty()) {
                return@setOnClickListener
            }
            // Disabling the button keeps a second tap from sending a second login while one is
            // pending.
            login.isEnabled = false
            loadingState.setShowing(true).show()
            // A reply with success false arrives as a normal value and is handled in
            // onLoginResult. Only a failed request reaches the error handler, which shows the
            // generic failure text.
            FlipboardManager.instance.getFlap().getApi().login(name, secret, false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { onLoginResult(it) }
                .doOnError { getMessageBar().showError(getString(StringRes.serviceLoginFailed)) }
                .doFinally {
                    // Runs after a reply or an error alike, so the form is usable again if the
                    // screen stays open.
                    login.isEnabled = true
                    loadingState.setShowing(false).show()
                }
                .subscribe(ActionCallback())
        }
        content.addView(username)
        content.addView(password)
        content.addView(login)
        setContentView(content)
    }

    private fun onLoginResult(userInfo: UserInfo) {
        if (!userInfo.success) {
            // The server's own message is shown when it sends one, and the generic failure text
            // otherwise.
            getMessageBar().showError(userInfo.displaymessage ?: getString(StringRes.serviceLoginFailed))
            return
        }
        // The user is signed in with the returned info before RESULT_OK is set and the screen
        // closes.
        FlipboardManager.instance.user.signIn(userInfo)
        setResult(Activity.RESULT_OK)
        finish()
    }

    companion object {
        const val EXTRA_SERVICE = "service"
        const val SERVICE_FLIPBOARD = "flipboard"
    }
}
