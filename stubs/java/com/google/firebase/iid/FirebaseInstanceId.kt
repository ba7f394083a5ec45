// Stand-in for Firebase's instance id, which no registry serves: a per-install token, made once and
// kept while the app runs.
package com.google.firebase.iid

import java.util.UUID

class FirebaseInstanceId private constructor() {
    /**
     * Never null here, unlike Firebase, whose token is null until it is available.
     */
    val token: String = UUID.randomUUID().toString()

    companion object {
        private val current by lazy { FirebaseInstanceId() }

        @JvmStatic
        fun getInstance(): FirebaseInstanceId = current
    }
}
