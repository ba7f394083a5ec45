// Stand-in for the obfuscated logger i.a.a_2, which no registry serves: each call writes to android.util.Log.
package i.a

import android.util.Log

object a_2 {
    private const val TAG = "cyriro"

    fun a(throwable: Throwable) {
        Log.e(TAG, throwable.message, throwable)
    }

    fun a(message: String) {
        Log.i(TAG, message)
    }

    fun a(code: Int, throwable: Throwable) {
        Log.w(TAG, "$code", throwable)
    }
}
