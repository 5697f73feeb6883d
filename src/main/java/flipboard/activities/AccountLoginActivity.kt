package flipboard.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.feed.SignInResult.SignInMethod
import app.rx.ActionCallback
import flipboard.model.UserInfo
import flipboard.service.FlipboardManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import res.R
import res.StringRes
import signin.SignInFlow
import signin.SignInResultListener

/**
 * The account login screen that gates features needing an account. The user signs in with a
 * Flipboard username and password, with an emailed sign-in code (unless hidden), or with one of
 * the third-party accounts the device offers; a third-party token is exchanged with the server
 * for the account. The screen closes with RESULT_OK once the server accepts the login.
 */
class AccountLoginActivity : FlipboardActivity(), SignInResultListener {

    private lateinit var signInFlow: SignInFlow
    private var navFrom: String = ""
    private var isFirstLaunch = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(if (intent.getBooleanExtra(EXTRA_CREATE_ACCOUNT, false)) R.string.account_login_create_title else R.string.account_login_title)
        navFrom = intent.getStringExtra(EXTRA_NAV_FROM).orEmpty()
        isFirstLaunch = intent.getBooleanExtra(EXTRA_FIRST_LAUNCH, false)
        signInFlow = SignInFlow(this, intent.getBooleanExtra(EXTRA_SAMSUNG_ALLOWED, false), this)

        val padding = (16 * resources.displayMetrics.density).toInt()
        val content = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
        }
        val username = EditText(this).apply {
            hint = getString(StringRes.serviceLoginUsername)
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            setText(intent.getStringExtra(EXTRA_EMAIL))
        }
        val password = EditText(this).apply {
            hint = getString(StringRes.serviceLoginPassword)
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        val login = Button(this).apply { text = getString(StringRes.serviceLoginButton) }
        login.setOnClickListener {
            val name = username.text.toString().trim()
            val secret = password.text.toString()
            if (name.isNotEmpty() && secret.isNotEmpty()) {
                exchange(FlipboardManager.instance.getFlap().getApi().login(name, secret, false))
            }
        }
        content.addView(username)
        content.addView(password)
        content.addView(login)

        // The emailed code signs in the account named in the username field.
        if (!intent.getBooleanExtra(EXTRA_HIDE_ENTER_CODE, false)) {
            val code = EditText(this).apply {
                hint = getString(R.string.account_login_code_hint)
                inputType = InputType.TYPE_CLASS_NUMBER
            }
            val submitCode = Button(this).apply { text = getString(R.string.account_login_code_button) }
            submitCode.setOnClickListener {
                val email = username.text.toString().trim()
                val token = code.text.toString().trim()
                if (email.isNotEmpty() && token.isNotEmpty()) {
                    exchange(FlipboardManager.instance.getFlap().getApi().loginWithMagicLink(email, token))
                }
            }
            content.addView(code)
            content.addView(submitCode)
        }

        content.addView(TextView(this).apply {
            text = getString(R.string.account_login_other_accounts)
            setPadding(0, padding, 0, 0)
        })
        val providers = listOf(
            SignInMethod.facebook to signInFlow.initFacebook(),
            SignInMethod.google to signInFlow.initGoogle(REQUEST_GOOGLE),
            SignInMethod.samsung to signInFlow.initSamsung(REQUEST_SAMSUNG, REQUEST_SAMSUNG_PROFILE),
            SignInMethod.twitter to signInFlow.initTwitter()
        )
        providers.filter { it.second }.forEach { (method, _) ->
            content.addView(Button(this).apply {
                text = method.name.replaceFirstChar { it.uppercase() }
                setOnClickListener { signInFlow.signIn(method, true, isFirstLaunch, navFrom) }
            })
        }
        setContentView(content)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (!signInFlow.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onSignInSuccess(vendor: String, bearerToken: String?, tokenType: String?, service: String?) {
        val token = bearerToken ?: return onSignInError(vendor, null, null)
        val api = FlipboardManager.instance.getFlap().getApi()
        // Samsung names its own API server, which the server needs to check the token.
        exchange(if (service != null) api.loginWithSso(vendor, token, tokenType, service) else api.loginWithToken(vendor, token, tokenType))
    }

    override fun onSignInCancelled(signInMethod: SignInMethod) {}

    override fun onSignInError(vendor: String, errorMessage: String?, errorCode: String?) {
        getMessageBar().showError(errorMessage ?: getString(StringRes.serviceLoginFailed))
    }

    private fun exchange(request: Observable<UserInfo>) {
        loadingState.setShowing(true).show()
        request
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { onLoginResult(it) }
            .doOnError { getMessageBar().showError(getString(StringRes.serviceLoginFailed)) }
            .doFinally { loadingState.setShowing(false).show() }
            .subscribe(ActionCallback())
    }

    private fun onLoginResult(userInfo: UserInfo) {
        if (!userInfo.success) {
            getMessageBar().showError(userInfo.displaymessage ?: getString(StringRes.serviceLoginFailed))
            return
        }
        FlipboardManager.instance.user.signIn(userInfo)
        setResult(Activity.RESULT_OK)
        finish()
    }

    /** The outcome handed to the caller: whether the user is now signed in to an account. */
    class LoginResult(val isLoggedIn: Boolean) {
        /** The login went through: the user is now logged in. */
        fun isSuccessful(): Boolean = isLoggedIn
    }

    companion object {
        private const val EXTRA_NAV_FROM = "extra_nav_from"
        private const val EXTRA_EMAIL = "extra_email"
        private const val EXTRA_HIDE_ENTER_CODE = "extra_hide_enter_code"
        private const val EXTRA_SAMSUNG_ALLOWED = "extra_samsung_allowed"
        private const val EXTRA_FIRST_LAUNCH = "extra_first_launch"
        private const val EXTRA_CREATE_ACCOUNT = "extra_create_account"
        private const val REQUEST_GOOGLE = 9001
        private const val REQUEST_SAMSUNG = 9002
        private const val REQUEST_SAMSUNG_PROFILE = 9003

        /**
         * Opens the login screen from [activity] and hands [loginResultCallback] the outcome when
         * it closes. [email] prefills the account name; [finishOnSuccess] closes [activity] after
         * a successful login; [createAccount] titles the screen for making a new account.
         */
        fun startLogin(
            activity: FlipboardActivity,
            navFrom: String,
            email: String? = null,
            hideEnterCode: Boolean = false,
            finishOnSuccess: Boolean = false,
            createAccount: Boolean = false,
            samsungAllowed: Boolean = false,
            isFirstLaunch: Boolean = false,
            requestCode: Int,
            loginResultCallback: (LoginResult) -> Unit
        ) {
            val intent = Intent(activity, AccountLoginActivity::class.java)
                .putExtra(EXTRA_NAV_FROM, navFrom)
                .putExtra(EXTRA_CREATE_ACCOUNT, createAccount)
                .putExtra(EXTRA_EMAIL, email)
                .putExtra(EXTRA_HIDE_ENTER_CODE, hideEnterCode)
                .putExtra(EXTRA_SAMSUNG_ALLOWED, samsungAllowed)
                .putExtra(EXTRA_FIRST_LAUNCH, isFirstLaunch)
            activity.launchForResult(intent, requestCode) { _, resultCode, _ ->
                val result = LoginResult(resultCode == Activity.RESULT_OK && FlipboardManager.instance.isLoggedIn())
                loginResultCallback(result)
                if (finishOnSuccess && result.isLoggedIn) {
                    activity.finish()
                }
            }
        }
    }
}
