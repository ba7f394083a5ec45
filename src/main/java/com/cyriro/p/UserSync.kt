/*
 * Keeps the local data in step with the account: sync and syncNewUser make blocking server calls
 * inside Singles, then store the user's id and email, and signOut logs out and wipes the file.
 * Each call runs on the subscribing thread, so subscribe off the main thread.
 */
package com.cyriro.p

import android.content.SharedPreferences
import com.cyriro.App
import com.parse.ParseUser
import io.reactivex.Single

object UserSync {

    /**
     * Fetches the account from the server and records it in the local data.
     */
    fun sync(user: ParseUser, localData: SharedPreferences): Single<ParseUser> = Single.fromCallable {
        record(user.fetch(), localData)
    }

    fun syncNewUser(user: ParseUser): Single<ParseUser> = Single.fromCallable {
        user.save()
        record(user, App.get().localData())
    }

    fun signOut(): Single<Boolean> = Single.fromCallable {
        ParseUser.logOut()
        // commit writes synchronously, and its Boolean result becomes the Single's value.
        App.get().localData().edit().clear().commit()
    }

    fun permissions(): List<String> = listOf("public_profile", "email")

    private fun record(user: ParseUser, localData: SharedPreferences): ParseUser {
        localData.edit().putString("userId", user.objectId).putString("email", user.email).apply()
        return user
    }
}
