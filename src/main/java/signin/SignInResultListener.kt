/*
 * Receives sign-in outcomes; vendor is a provider string such as "facebook", "googleplus" or
 * "samsung", while cancellation carries a SignInMethod.
 */
package signin

import app.feed.SignInResult.SignInMethod

interface SignInResultListener {

    fun onSignInSuccess(vendor: String, bearerToken: String?, tokenType: String?, service: String?)

    fun onSignInCancelled(signInMethod: SignInMethod)

    fun onSignInError(vendor: String, errorMessage: String?, errorCode: String?)
}
