package com.parse

import android.Manifest
import android.os.Looper
import android.os.Parcel
import com.cyriro.App
import org.json.JSONObject
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/**
 * Each test's App initializes Parse anew: Parse keeps its first initialization for the whole JVM
 * unless it is destroyed, which only this package can do.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppTest.InstalledApp::class)
abstract class AppTest {

    /**
     * The app as a device installs it, with the normal permission that Parse checks granted.
     */
    class InstalledApp : App() {
        override fun onCreate() {
            // Granted before super.onCreate, because Parse is initialized there and checks this
            // permission.
            shadowOf(this).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
            super.onCreate()
        }
    }

    /**
     * Runs after every test, so the next test's App can initialize Parse again.
     */
    @After
    fun destroyParse() = Parse.destroy()

    /**
     * Idles the main looper, where Parse and Rx deliver, until the condition holds.
     */
    fun waitFor(condition: () -> Boolean) {
        // Gives up after 20 seconds. Each pass idles the looper and then sleeps 20 ms.
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            // On timeout this throws IllegalStateException, which fails the test.
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Writes into a fresh parcel and reads back from its start.
     */
    fun <T> roundTrip(write: (Parcel) -> Unit, read: (Parcel) -> T): T {
        val parcel = Parcel.obtain()
        write(parcel)
        // Without this reset, reading would start where writing ended and find no data.
        parcel.setDataPosition(0)
        return read(parcel).also { parcel.recycle() }
    }

    /**
     * A REST call to the app's Parse server with the master key, which is set for tests only.
     */
    fun server(method: String, path: String, body: String? = null): JSONObject {
        val connection = URL("http://localhost:1337/parse/$path").openConnection() as HttpURLConnection
        connection.requestMethod = method
        connection.setRequestProperty("X-Parse-Application-Id", "cyriro")
        connection.setRequestProperty("X-Parse-Master-Key", System.getenv("PARSE_MASTER_KEY"))
        connection.setRequestProperty("Content-Type", "application/json")
        if (body != null) {
            connection.doOutput = true
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        // A status of 400 or more makes inputStream throw an IOException instead of returning the
        // error body.
        return JSONObject(connection.inputStream.bufferedReader().readText())
    }
}
