/*
 * On each Firebase token refresh, runs the base handling, then calls
 * PushTokenRegistrar.updateToken.
 */
package com.cyriro.push

import com.google.firebase.iid.FirebaseInstanceIdService
import com.cyriro.util.PushTokenRegistrar

class CustomFirebaseInstanceIDService: FirebaseInstanceIdService() {
     override fun onTokenRefresh() {
         super.onTokenRefresh()

         PushTokenRegistrar.updateToken()
     }
 }
