// Stand-in for the Teleprinter keyboard helper, which no registry serves: hideKeyboard() hides the soft keyboard.
package com.commit451.teleprinter

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

class Teleprinter(private val activity: Activity) {
    fun hideKeyboard(): Boolean {
        val view = activity.currentFocus ?: return false
        val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        return manager.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
