/*
 * Prefills the email from the launching intent; on each Reset click, a filled field is sent to
 * Parse, and the answer comes as a short snackbar on success or a long one on failure. An empty
 * field gets its required error and nothing is sent.
 */
package com.cyriro.feature.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.cyriro.R
import com.cyriro.c.BaseActivity
import com.cyriro.o.FieldValidator
import com.parse.ParseUser

/**
 * Asks the backend to mail a password reset link to the given email
 */
class ResetPasswordActivity : BaseActivity() {

    companion object {
        /**
         * Extra key shared by createIntent, which writes it, and onViewCreated, which reads it.
         */
        private const val KEY_EMAIL = "email"

        fun createIntent(context: Context, email: String): Intent {
            return Intent(context, ResetPasswordActivity::class.java).putExtra(KEY_EMAIL, email)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val emailLayout = findViewById<TextInputLayout>(R.id.textEmail)
        // getStringExtra gives null when no email was passed, which leaves the field empty.
        emailLayout.editText!!.setText(intent.getStringExtra(KEY_EMAIL))
        findViewById<Button>(R.id.buttonReset).setOnClickListener {
            // Only the email layout is passed, so it is the one field checked.
            if (FieldValidator.validateRequired(getString(R.string.required_field), emailLayout)) {
                // The text is read at click time, so edits made after the prefill are what gets
                // sent.
                ParseUser.requestPasswordResetInBackground(emailLayout.editText!!.text.toString()) {
                    // The callback gets null on success and the ParseException on failure.
                    if (it == null) {
                        showMessage(getString(R.string.reset_password_sent))
                    } else {
                        showError(getString(R.string.reset_password_failed))
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because BaseActivity attaches the returned view itself through
        // setContentView.
        return inflater.inflate(R.layout.activity_reset_password, container, false)
    }
}
