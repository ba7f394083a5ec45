/*
 * Checks that a token refresh through the instance-id service ends with the current Parse
 * installation stored on the server, carrying the Firebase token as its deviceToken.
 */
package com.cyriro.push

import com.google.firebase.iid.FirebaseInstanceId
import com.parse.AppTest
import com.parse.ParseInstallation
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class CustomFirebaseInstanceIDServiceTest : AppTest() {

    @Test
    fun tokenRefreshRegistersTheToken() {
        Robolectric.buildService(CustomFirebaseInstanceIDService::class.java).create().get().onTokenRefresh()
        val installation = ParseInstallation.getCurrentInstallation()
        // The save runs in the background, so this waits for the objectId that the lookup below
        // needs.
        waitFor { installation.objectId != null }
        assertEquals(FirebaseInstanceId.getInstance().token,
                server("GET", "installations/" + installation.objectId).getString("deviceToken"))
    }
}
