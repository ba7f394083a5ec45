/*
 * Runs the sign-in screen, where an integer mode from the launching intent picks the header text
 * and changes how errors and completion behave. Email and password submission calls
 * AccountRepository.signIn and then syncAccount, and switches to signUpWithEmail when the server
 * reports no account for that email. The Facebook and Twitter buttons feed handleSocialLogin,
 * which sends new users through syncNewAccount to onboarding and existing users through
 * syncAccount to the dashboard. Every async path shares the single progressDialog field: it opens
 * the dialog with showProgressDialog and closes it with dismissProgressDialog on failure or
 * finish.
 */
package com.cyriro.feature.login

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.design.widget.TextInputLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.commit451.teleprinter.Teleprinter
import com.parse.LogInCallback
import com.parse.ParseException
import com.parse.ParseUser
import com.parse.facebook.ParseFacebookUtils
import com.parse.twitter.ParseTwitterUtils
import com.cyriro.App
import com.cyriro.R
import com.cyriro.a.Analytics
import com.cyriro.b.b.AccountRepository
import com.cyriro.c.BaseActivity
import com.cyriro.f.ProgressDialog
import com.cyriro.feature.dashboard.DashboardActivity
import com.cyriro.feature.onboarding.OnboardingCreateAccountActivity
import com.cyriro.h.NetworkException
import com.cyriro.i.IntentUtils
import com.cyriro.i.SyncBinder
import com.cyriro.i.bind
import com.cyriro.o.DialogFactory
import com.cyriro.o.FieldValidator
import com.cyriro.p.NetworkUtils
import com.cyriro.p.UserSync
import com.cyriro.update.UpdateChecker
import kotlin.LazyThreadSafetyMode
import timber.log.Timber

/**
 * Account creation or linking via email/password/OAuth
 */
class LoginActivity : BaseActivity() {

    /**
     * Evaluated once, on first access, from the extra that createIntent stores; the cast to Int
     * expects that extra to be present, and NONE mode does no synchronization on that first
     * evaluation.
     */
    private val mode: Int by lazy(LazyThreadSafetyMode.NONE) {
        intent.extras.get(KEY_MODE) as Int
    }

    /**
     * Only OPTION_SIGN_UP counts; the value feeds just the sign-up analytics call in
     * signUpWithEmail.
     */
    private val isSignUpMode: Boolean
        get() = mode == OPTION_SIGN_UP

    /**
     * Non-null exactly while a dialog from showProgressDialog is open; dismissProgressDialog
     * clears it so a later request can open a fresh one.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Assigned in onViewCreated before any listener is attached, so attemptLogin always finds it
     * set.
     */
    private lateinit var teleprinter: Teleprinter

    companion object {
        private const val KEY_MODE = "mode"

        /**
         * Mode values for createIntent: onViewCreated builds the full header via bindHeader for 0,
         * 1 and 4, and only sets the title text for 2 and 3.
         */
        const val OPTION_LOGGED_OUT = 0

        const val OPTION_SIGN_UP = 1

        const val OPTION_REAUTHENTICATE = 2

        const val OPTION_CLAIM_ACCOUNT = 3

        const val OPTION_RESCUE = 4

        /**
         * The only place the mode extra is written, so every launch of this screen should go
         * through here.
         */
        fun createIntent(context: Context, mode: Int): Intent {
            val intent = Intent(context, LoginActivity::class.java)
            intent.putExtra(KEY_MODE, mode)
            return intent
        }
    }

    /**
     * Success goes to completeLogin(true), which opens the dashboard directly and skips the update
     * check. The notice about an existing account appears in every mode except
     * OPTION_CLAIM_ACCOUNT. On failure the user is signed out again, so the session is not left
     * signed in after a failed sync.
     */
    private fun syncAccount(user: ParseUser) {
        showProgressDialog()
        UserSync.sync(user, App.get().localData())
                .bind(this)
                .subscribe({
                    if (mode != OPTION_CLAIM_ACCOUNT) {
                        showMessage("Looks like you already have an account!")
                    }
                    completeLogin(true)
                }, {
                    Timber.e(it)
                    Timber.log(1337, RuntimeException("User failed to sync during sign in"))
                    signOutAfterFailedSync()
                })
    }

    /**
     * Any name other than "twitter" or "facebook" records nothing; the flag tells analytics
     * whether the screen was opened in OPTION_LOGGED_OUT.
     */
    private fun trackSocialLogin(socialName: String) {
        when (socialName) {
            "twitter" -> Analytics.trackTwitterLogin(mode == OPTION_LOGGED_OUT)
            "facebook" -> Analytics.trackFacebookLogin(mode == OPTION_LOGGED_OUT)
        }
    }

    /**
     * Branch order matters: the exception is checked first, so an error arriving with a null user
     * reports an error, while a null user with no error counts as a cancel and only closes the
     * dialog.
     */
    private fun handleSocialLogin(socialName: String, user: ParseUser?, e: ParseException?) {
        when {
            e != null -> {
                Timber.e(e)
                dismissProgressDialog()
                showError("Unable to start login")
            }
            user == null -> {
                Timber.d("User canceled their login")
                dismissProgressDialog()
            }
            user.isNew -> {
                Timber.d("User signed up and logged in through social")
                syncNewAccount(user)
                trackSocialLogin(socialName)
            }
            else -> {
                Timber.d("user signed in through social")
                syncAccount(user)
                trackSocialLogin(socialName)
            }
        }
    }

    /**
     * The general message stays unless the code is USERNAME_TAKEN or EMAIL_TAKEN, or the failure
     * is a NetworkException; any other Parse code keeps the general text.
     */
    private fun showSignUpError(throwable: Throwable) {
        Timber.e(throwable)
        dismissProgressDialog()
        var message = getString(R.string.signup_error_general)
        when (throwable) {
            is ParseException -> when (throwable.code) {
                ParseException.USERNAME_TAKEN, ParseException.EMAIL_TAKEN -> message = getString(R.string.signup_error_email_in_use)
            }
            is NetworkException -> message = getString(R.string.network_connection_required)
        }
        Snackbar.make(anchorView, message, Snackbar.LENGTH_SHORT).show()
    }

    /**
     * When isAuthFlow is true (every mode except claim account, per submitCredentials),
     * EMAIL_NOT_FOUND hides the snackbar and retries as a sign-up with the typed credentials.
     * signUpWithEmail opens a new dialog, because the old one is dismissed just above.
     */
    private fun showLoginError(throwable: Throwable, isAuthFlow: Boolean) {
        Timber.e(throwable)
        dismissProgressDialog()
        var message = getString(R.string.login_error)
        var showMessage = true
        when (throwable) {
            is ParseException -> when (throwable.code) {
                ParseException.EMAIL_NOT_FOUND -> when {
                    isAuthFlow -> {
                        // No account for this email, so try signing up with it instead
                        showMessage = false
                        signUpWithEmail()
                    }
                }
            }
            is NetworkException -> message = getString(R.string.network_connection_required)
        }
        if (showMessage) {
            Snackbar.make(anchorView, message, Snackbar.LENGTH_SHORT).show()
        }
    }

    /**
     * Example: continueAsGuest passes false, so from OPTION_LOGGED_OUT the update check runs
     * before the dashboard, but from OPTION_RESCUE the dashboard opens at once. The dialog passed
     * to UpdateChecker is null if one is already open.
     */
    private fun completeLogin(hasSyncedSeparately: Boolean) {
        when {
            hasSyncedSeparately -> openDashboard()
            mode == OPTION_CLAIM_ACCOUNT || mode == OPTION_LOGGED_OUT -> UpdateChecker.checkForUpdate(this, showProgressDialog()) { openDashboard() }
            else -> openDashboard()
        }
    }

    /**
     * With isSkippable false the text reads "...to get started. We’ll use..."; with it true it
     * reads "...to get started, or continue without signing up. We’ll use...". In both cases the
     * final sentence is bold. The click listener covers the whole description, not only the
     * underlined phrase.
     */
    private fun bindHeader(isSkippable: Boolean, showBackButton: Boolean) {
        if (showBackButton) {
            findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_arrow_back_slate_24dp)
        }
        findViewById<TextView>(R.id.textTitle).text = "Let's get studying!"
        findViewById<TextView>(R.id.textDescription).visibility = View.VISIBLE
        val builder = SpannableStringBuilder()
        builder.append("Please enter your email address to get started")
        if (isSkippable) {
            builder.append(", or ")
            val underline = UnderlineSpan()
            // The underline and the colour cover exactly the same range.
            val guestStart = builder.length
            val color = ContextCompat.getColor(this, R.color.greyish_brown)
            val span = ForegroundColorSpan(color)
            builder.append("continue without signing up.")
            // The start offset is taken before appending, so each span covers only the phrase just
            // added.
            builder.setSpan(span, guestStart, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            builder.setSpan(underline, guestStart, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        } else {
            builder.append(".")
        }
        builder.append(" ")
        val boldSpan = StyleSpan(Typeface.BOLD)
        val boldStart = builder.length
        builder.append("We’ll use your email to save and sync your progress.")
        builder.setSpan(boldSpan, boldStart, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // Freezes the builder into an immutable spanned copy before it is shown.
        val description = SpannedString(builder)
        findViewById<TextView>(R.id.textDescription).text = description
        if (isSkippable) {
            findViewById<TextView>(R.id.textDescription).setOnClickListener {
                continueAsGuest()
            }
        }
        findViewById<TextView>(R.id.textPasswordDisclaimer).visibility = View.VISIBLE
        findViewById<Button>(R.id.buttonLogin).text = "Continue"
    }

    /**
     * Unlike syncAccount, failure here does not sign the user out; it only closes the dialog and
     * shows the general sign-up error. Success leads to onboarding, not the dashboard.
     */
    private fun syncNewAccount(user: ParseUser) {
        showProgressDialog()
        UserSync.syncNewUser(user)
                .bind(this)
                .subscribe({
                    startOnboarding()
                }, {
                    Timber.e(it)
                    dismissProgressDialog()
                    Snackbar.make(anchorView, R.string.signup_error_general, Snackbar.LENGTH_SHORT).show()
                })
    }

    /**
     * The dialog opened here stays up through syncAccount, whose own showProgressDialog call
     * returns null while one exists. Login failures count as the auth flow in every mode except
     * OPTION_CLAIM_ACCOUNT.
     */
    private fun submitCredentials() {
        showProgressDialog()
        val email = findViewById<TextInputLayout>(R.id.textEmail).editText!!.text.toString()
        val password = findViewById<TextInputLayout>(R.id.textPassword).editText!!.text.toString()
        SyncBinder.bind(AccountRepository.signIn(this, email, password), this).subscribe({
            Analytics.trackLoginResult(mode == OPTION_LOGGED_OUT)
            syncAccount(it)
        }, {
            showLoginError(it, mode != OPTION_CLAIM_ACCOUNT)
        })
    }

    /**
     * Nothing is submitted unless FieldValidator passes both fields. In sign-up mode the warning
     * must be confirmed first, and Cancel just closes the dialog.
     */
    private fun attemptLogin() {
        teleprinter.hideKeyboard()
        val required = getString(R.string.required_field)
        val validations = arrayOf<TextInputLayout>(
                findViewById(R.id.textEmail),
                findViewById(R.id.textPassword))

        if (FieldValidator.validateRequired(required, *validations)) {
            if (mode == OPTION_SIGN_UP) {
                MaterialDialog.Builder(this)
                        .title(R.string.warning)
                        .content(R.string.login_warning)
                        .positiveText(R.string.continue_)
                        .onPositive(object : MaterialDialog.SingleButtonCallback {
                            override fun onClick(dialog: MaterialDialog, action: DialogAction) {
                                submitCredentials()
                            }
                        }).negativeText(R.string.cancel)
                        .show()
            } else {
                submitCredentials()
            }
        }
    }

    /**
     * Whether sign-out succeeds or fails, the user sees the same login_failed message; a failure
     * is additionally logged.
     */
    private fun signOutAfterFailedSync() {
        UserSync.signOut()
                .bind(this)
                .subscribe({
                    dismissProgressDialog()
                    Snackbar.make(anchorView, R.string.login_failed, Snackbar.LENGTH_SHORT).show()
                }, {
                    Timber.e(it)
                    Timber.log(1337, RuntimeException("User failed to sign out after failed sync"))
                    dismissProgressDialog()
                    Snackbar.make(anchorView, R.string.login_failed, Snackbar.LENGTH_SHORT).show()
                })
    }

    /**
     * The result is set and this screen finished before the dashboard intent, passed through
     * IntentUtils.clearTask, is started.
     */
    private fun openDashboard() {
        setResult(Activity.RESULT_OK)
        finish()

        val intent = DashboardActivity.createIntent(this)
        IntentUtils.clearTask(intent)
        startActivity(intent)
    }

    /**
     * Returns the new dialog, or null when one is already open or the activity is finishing;
     * completeLogin passes this possibly-null value to UpdateChecker.
     */
    private fun showProgressDialog(): Dialog? {
        // only allow one progress dialog at a time
        if (progressDialog == null && !isFinishing) {
            progressDialog = DialogFactory.createProgressDialog(this)
            return progressDialog
        }
        return null
    }

    /**
     * With no dialog open this only leaves the field null, so error paths can call it
     * unconditionally.
     */
    private fun dismissProgressDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    /**
     * Guest status is set and saved before completeLogin(false), which may run the update check
     * depending on mode.
     */
    private fun continueAsGuest() {
        Analytics.trackGuestLogin()
        currentUser().isGuest = true
        AccountRepository.saveGuest(currentUser())
        completeLogin(false)
    }

    /**
     * The typed email becomes both username and email. When offline, no request is made and
     * showSignUpError gets a NetworkException, which picks the network-required message. A null
     * exception in the callback means the sign-up succeeded.
     */
    private fun signUpWithEmail() {
        val email = findViewById<TextInputLayout>(R.id.textEmail).editText!!.text.toString()
        currentUser().username = email
        currentUser().email = email
        currentUser().setPassword(findViewById<TextInputLayout>(R.id.textPassword).editText!!.text.toString())

        showProgressDialog()
        Analytics.trackSignUp(isSignUpMode)
        if (NetworkUtils.isConnected(this)) {
            currentUser().signUpInBackground {
                if (it == null) {
                    Timber.d("User signed up with email")
                    syncNewAccount(currentUser())
                } else {
                    showSignUpError(it)
                }
            }
        } else {
            showSignUpError(NetworkException())
        }
    }

    /**
     * Unlike openDashboard, no result is set before finishing.
     */
    private fun startOnboarding() {
        val intent = OnboardingCreateAccountActivity.createIntent(this)
        startActivity(intent)
        finish()
    }

    /**
     * When a view has been initialized
     *
     * @param view The View that is initialized. Note: to get the context just call view.getContext()
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        teleprinter = Teleprinter(this)

        // A mode outside the five constants leaves the layout's default header untouched.
        when (mode) {
            OPTION_LOGGED_OUT -> {
                bindHeader(true, true)
            }
            OPTION_SIGN_UP -> {
                bindHeader(false, true)
            }
            OPTION_REAUTHENTICATE -> {
                findViewById<TextView>(R.id.textTitle).text = "Please sign in again to continue"
            }
            OPTION_CLAIM_ACCOUNT -> {
                findViewById<TextView>(R.id.textTitle).text = "Welcome back!"
            }
            OPTION_RESCUE -> {
                bindHeader(true, false)
            }
        }


        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }


        // Any editor action on the password field submits, whatever its actionId, and returning
        // true consumes the event.
        findViewById<TextInputLayout>(R.id.textPassword).editText?.setOnEditorActionListener { textView, actionId, event ->
            attemptLogin()
            true
        }

        findViewById<Button>(R.id.buttonLogin).setOnClickListener {
            attemptLogin()
        }

        findViewById<TextView>(R.id.buttonForgotPassword).setOnClickListener {
            // Whatever email is typed, including an empty string, is handed to the reset screen.
            val email = findViewById<TextInputLayout>(R.id.textEmail).editText!!.text.toString()
            startActivity(ResetPasswordActivity.createIntent(this, email))
            Analytics.trackForgotPassword()
        }

        findViewById<Button>(R.id.buttonFacebook).setOnClickListener {
            showProgressDialog()

            // The result returns through onActivityResult, which must forward to
            // ParseFacebookUtils for this callback to run.
            ParseFacebookUtils.logInWithReadPermissionsInBackground(this, UserSync.permissions(),
                    LogInCallback { user, e -> handleSocialLogin("facebook", user, e) })
        }

        findViewById<Button>(R.id.buttonTwitter).setOnClickListener {
            showProgressDialog()

            ParseTwitterUtils.logIn(this) { user, e -> handleSocialLogin("twitter", user, e) }
        }
        afterViewCreated()
    }

    /**
     * Dismissing here covers every way the screen finishes, so the dialog does not outlive the
     * activity window.
     */
    override fun finish() {
        dismissProgressDialog()
        super.finish()
    }

    /**
     * Called when a Intent is started for a result
     *
     * @param requestCode The request code that was used to start the activity
     * @param resultCode  The result code
     * @param data        Any data that may be returned
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Lets the Facebook login started from buttonFacebook finish and call its LogInCallback.
        ParseFacebookUtils.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        beforeDestroy()
        super.onDestroy()
    }

    /**
     * Inflate the view for this controller
     *
     * @param inflater  The inflater
     * @param container The container
     * @return The view!
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Passing false for attachToRoot returns the inflated layout without adding it to
        // container.
        return inflater.inflate(R.layout.activity_login, container, false)
    }
}
