// Stand-in for Facebook sign-in, a service that can't be reached here. No account is chosen unless a
// test sets one; the next sign-in then logs in through Parse with that account's authData.
package com.parse.facebook

import android.app.Activity
import android.content.Intent
import bolts.Task
import com.parse.LogInCallback
import com.parse.ParseException
import com.parse.ParseUser

object ParseFacebookUtils {
    private var account: Map<String, String>? = null

    fun setNextAccount(id: String, token: String) {
        account = mapOf("id" to id, "access_token" to token)
    }

    fun logInWithReadPermissionsInBackground(activity: Activity, permissions: Collection<String>, callback: LogInCallback) {
        logInWith("facebook", account, callback)
        account = null
    }

    /**
     * Always false here. The real library returns whether it handled a Facebook login result.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean = false
}

/**
 * No authData is a cancel: the callback gets no user and no error.
 */
internal fun logInWith(authType: String, authData: Map<String, String>?, callback: LogInCallback) {
    if (authData == null) {
        callback.done(null, null)
        return
    }
    ParseUser.logInWithInBackground(authType, authData).continueWith({ task ->
        callback.done(task.result, task.error?.let { it as? ParseException ?: ParseException(it) })
    }, Task.UI_THREAD_EXECUTOR)
}
