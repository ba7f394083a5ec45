/*
 * Makes an intent start a fresh task, dropping the activities behind it.
 */
package com.cyriro.i

import android.content.Intent

object IntentUtils {
    fun clearTask(intent: Intent): Intent = intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
}
