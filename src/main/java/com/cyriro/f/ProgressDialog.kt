package com.cyriro.f

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar

/**
 * A spinner shown while the app waits on the backend.
 */
class ProgressDialog(context: Context) : Dialog(context) {
    init {
        setContentView(ProgressBar(context))
        // Not cancelable, so the caller must dismiss it when the work ends.
        setCancelable(false)
    }
}
