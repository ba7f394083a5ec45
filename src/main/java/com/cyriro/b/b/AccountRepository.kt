package com.cyriro.b.b

import android.content.Context
import com.cyriro.data.model.User
import com.cyriro.h.NetworkException
import com.cyriro.p.NetworkUtils
import com.parse.ParseException
import com.parse.ParseUser
import io.reactivex.Single

object AccountRepository {

    /**
     * Fails with EMAIL_NOT_FOUND when no account has this email, so the caller can sign up instead.
     */
    fun signIn(context: Context, email: String, password: String): Single<ParseUser> = Single.fromCallable {
        // Checked before any request, so offline the stream fails with NetworkException and
        // nothing reaches the server.
        if (!NetworkUtils.isConnected(context)) {
            throw NetworkException()
        }
        try {
            ParseUser.logIn(email, password)
        } catch (e: ParseException) {
            // The server answers OBJECT_NOT_FOUND to a wrong password and to an unknown email alike
            if (e.code == ParseException.OBJECT_NOT_FOUND && ParseUser.getQuery().whereEqualTo("username", email).count() == 0) {
                throw ParseException(ParseException.EMAIL_NOT_FOUND, "No account for $email")
            }
            // Any other failure, including a wrong password for a known email, rethrows the
            // original error.
            throw e
        }
    }

    fun saveGuest(user: User) = user.saveInBackground()
}
