/*
 * Placeholder screen that only shows the onboarding text and binds nothing. The login tests expect
 * it to open after email, Facebook or Twitter sign-up creates a new account.
 */
package com.cyriro.feature.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cyriro.R
import com.cyriro.c.BaseActivity

class OnboardingCreateAccountActivity : BaseActivity() {

    companion object {
        fun createIntent(context: Context): Intent = Intent(context, OnboardingCreateAccountActivity::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return TextView(this).apply { setText(R.string.onboarding) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    }
}
