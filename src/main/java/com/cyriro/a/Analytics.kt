/*
 * Logs sign-in events at info level under the tag Analytics; trackSignUp(true), for example, logs
 * "sign_up true".
 */
package com.cyriro.a

import android.util.Log

/**
 * Records each tracked event, with its flag, in the log.
 */
object Analytics {
    fun trackLoginResult(loggedOut: Boolean) = track("login_result", loggedOut)

    fun trackSignUp(signUpMode: Boolean) = track("sign_up", signUpMode)

    fun trackGuestLogin() = track("guest_login")

    fun trackForgotPassword() = track("forgot_password")

    fun trackFacebookLogin(loggedOut: Boolean) = track("facebook_login", loggedOut)

    fun trackTwitterLogin(loggedOut: Boolean) = track("twitter_login", loggedOut)

    private fun track(event: String, flag: Boolean? = null) {
        // A null flag, which the guest and forgot-password events pass by default, logs the bare
        // event name.
        Log.i("Analytics", if (flag == null) event else "$event $flag")
    }
}
