/*
 * Copies the current Firebase token onto this device's Parse installation and saves it in the
 * background.
 */
package com.cyriro.util

import com.google.firebase.iid.FirebaseInstanceId
import com.parse.ParseInstallation

object PushTokenRegistrar {
    fun updateToken() {
        val installation = ParseInstallation.getCurrentInstallation()
        installation.deviceToken = FirebaseInstanceId.getInstance().token
        installation.saveInBackground()
    }
}
