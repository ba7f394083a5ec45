// Stand-in for Firebase's instance-id service, which no registry serves: Firebase calls onTokenRefresh
// when the token changes.
package com.google.firebase.iid

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseInstanceIdService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    open fun onTokenRefresh() {
    }
}
