/*
 * Sets up the process before any screen runs: stores the App instance for get(), plants a debug
 * log tree and connects Parse to the server named in string resources. localData() opens the
 * private preferences file that UserSync fills and clears.
 */
package com.cyriro

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.cyriro.data.model.User
import com.parse.Parse
import com.parse.ParseObject
import com.parse.ParseUser
import timber.log.Timber

open class App : Application() {

    companion object {
        private lateinit var instance: App

        fun get(): App = instance
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        Timber.plant(Timber.DebugTree())
        // Registered before initialize, so current users come back as User, the type BaseActivity
        // casts to.
        ParseObject.registerSubclass(User::class.java)
        // The current user exists before any sign-in, so guests and sign-ups start from it
        ParseUser.enableAutomaticUser()
        Parse.initialize(Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .server(getString(R.string.parse_server_url))
                .build())
    }

    fun localData(): SharedPreferences = getSharedPreferences("local_data", Context.MODE_PRIVATE)
}
