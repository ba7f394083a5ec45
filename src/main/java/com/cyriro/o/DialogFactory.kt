/*
 * Builds the progress dialog and shows it at once; callers must dismiss it.
 */
package com.cyriro.o

import android.content.Context
import com.cyriro.f.ProgressDialog

object DialogFactory {
    fun createProgressDialog(context: Context): ProgressDialog = ProgressDialog(context).apply { show() }
}
