package com.cyriro.update

import android.app.Activity
import android.app.Dialog
import com.afollestad.materialdialogs.MaterialDialog
import com.cyriro.R
import com.parse.ParseConfig

object UpdateChecker {

    /**
     * Tells of a newer version code in the backend's config, then calls done once the notice
     * closes. A failed read just goes on.
     */
    fun checkForUpdate(activity: Activity, dialog: Dialog?, done: () -> Unit) {
        ParseConfig.getInBackground { config, e ->
            dialog?.dismiss()
            val installed = activity.packageManager.getPackageInfo(activity.packageName, 0).versionCode
            // For example, config 2 over an installed 1 shows the notice; an equal or absent value
            // (read as 0) goes straight on.
            if (e == null && config.getInt("latestVersionCode") > installed) {
                MaterialDialog.Builder(activity)
                        .title(R.string.update_available)
                        .content(R.string.update_message)
                        .positiveText(R.string.ok)
                        .dismissListener { done() }
                        .show()
            } else {
                done()
            }
        }
    }
}
