/*
 * Shows a placeholder title and sends away anyone who has neither signed in nor chosen guest mode:
 * onViewCreated checks the current user and, when neither holds, opens login in its logged-out
 * mode.
 */
package com.cyriro.feature.dashboard

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cyriro.R
import com.cyriro.c.BaseActivity
import com.cyriro.feature.login.LoginActivity

class DashboardActivity : BaseActivity() {

    companion object {
        fun createIntent(context: Context): Intent = Intent(context, DashboardActivity::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return TextView(this).apply { setText(R.string.app_name) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Nobody has signed in while the current user was never saved, unless it continues as a guest
        if (currentUser().objectId == null && !currentUser().isGuest) {
            startActivity(LoginActivity.createIntent(this, LoginActivity.OPTION_LOGGED_OUT))
            // Finishing takes the dashboard off the back stack, so leaving login does not land
            // back here.
            finish()
        }
    }
}
