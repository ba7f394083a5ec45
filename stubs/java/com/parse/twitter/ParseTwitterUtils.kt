// Stand-in for Twitter sign-in, a service that can't be reached here. No account is chosen unless a
// test sets one; the next sign-in then logs in through Parse with that account's authData.
package com.parse.twitter

import android.content.Context
import com.parse.LogInCallback
import com.parse.facebook.logInWith

object ParseTwitterUtils {
    private var account: Map<String, String>? = null

    fun setNextAccount(id: String, token: String) {
        account = mapOf("id" to id, "auth_token" to token)
    }

    /**
     * Unlike ParseTwitterUtils, this does not check that initialize() was called.
     */
    fun logIn(context: Context, callback: LogInCallback) {
        logInWith("twitter", account, callback)
        account = null
    }
}
