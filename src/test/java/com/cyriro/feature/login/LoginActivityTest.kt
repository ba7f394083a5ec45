/*
 * Drives LoginActivity and the screens around it under Robolectric, against the backend that
 * server(...) calls directly. Helpers open the activity in a given mode, create accounts through
 * the users endpoint, type into fields, click, and wait for snackbars or started activities, since
 * network work ends on other threads. Fresh emails come from nanoTime so accounts from other runs
 * never collide. The tests pin each mode's header, required fields, email sign-in and sign-up,
 * guest login behind the update notice, password reset, sign-out after a failed sync, and the
 * Facebook and Twitter paths.
 */
package com.cyriro.feature.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.support.design.widget.TextInputLayout
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.cyriro.R
import com.cyriro.data.model.User
import com.cyriro.feature.dashboard.DashboardActivity
import com.cyriro.feature.onboarding.OnboardingCreateAccountActivity
import com.parse.AppTest
import com.parse.ParseUser
import com.parse.facebook.ParseFacebookUtils
import com.parse.twitter.ParseTwitterUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URLEncoder

class LoginActivityTest : AppTest() {

    /**
     * Every account made here shares this password, so submit with it signs in.
     */
    private val password = "secret-password"

    /**
     * Goes through LoginActivity.createIntent so the mode reaches the screen the way app code
     * passes it.
     */
    private fun open(mode: Int): LoginActivity = open(LoginActivity.createIntent(RuntimeEnvironment.getApplication(), mode))

    /**
     * setup() takes the activity through create, start and resume until visible, so views are laid
     * out and clickable.
     */
    private fun open(intent: Intent): LoginActivity =
            Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()

    /**
     * nanoTime keeps each email unique, within a run and across runs against the same backend.
     */
    private fun newEmail() = "u${System.nanoTime()}@example.com"

    /**
     * The username defaults to the email, as app sign-up stores it; signInErrors passes a
     * different username to pull the two apart.
     */
    private fun createAccount(email: String, username: String = email): String =
            server("POST", "users", """{"username":"$username","email":"$email","password":"$password"}""").getString("objectId")

    /**
     * Queries by the email column, not the username; an empty results array means no account holds
     * that email.
     */
    private fun usersWithEmail(email: String) =
            server("GET", "users?where=" + URLEncoder.encode("""{"email":"$email"}""", "UTF-8")).getJSONArray("results")

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.type(id: Int, text: String) = findViewById<TextInputLayout>(id).editText!!.setText(text)

    /**
     * Fills both fields and clicks the login button, so validation and the request run just as for
     * a user.
     */
    private fun Activity.submit(email: String, password: String) {
        type(R.id.textEmail, email)
        type(R.id.textPassword, password)
        findViewById<View>(R.id.buttonLogin).performClick()
    }

    /**
     * Reads the design library's snackbar text view; null while no snackbar is showing.
     */
    private fun Activity.snackbar(): String? =
            findViewById<TextView>(android.support.design.R.id.snackbar_text)?.text?.toString()

    private fun Activity.waitForSnackbar(id: Int) = waitFor { snackbar() == getString(id) }

    /**
     * Consumes the started intent with nextStartedActivity, so a later call sees only activities
     * started after it.
     */
    private fun Activity.waitForStart(target: Class<*>): Intent {
        waitFor { shadowOf(this).peekNextStartedActivity() != null }
        val intent = shadowOf(this).nextStartedActivity
        assertEquals(target.name, intent.component!!.className)
        return intent
    }

    /**
     * Collects visible texts depth-first, using the hint when a field is empty; hidden and blank
     * views are left out.
     */
    private fun texts(view: View): List<String> = when (view) {
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        is TextView -> listOf(view.text.ifEmpty { view.hint ?: "" }.toString()).filter { it.isNotEmpty() && view.isShown }
        else -> emptyList()
    }

    @Test
    fun launcherOpensLoginForNobodySignedIn() {
        // With no saved, non-guest user, the dashboard must hand off to login and finish.
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        val intent = dashboard.waitForStart(LoginActivity::class.java)
        assertTrue(dashboard.isFinishing)
        val login = open(intent)
        // The login it opens is the logged-out mode, recognised by the guest invitation in its
        // description.
        assertTrue(login.text(R.id.textDescription).contains("continue without signing up"))
        // What the first screen shows: the start command prints it
        texts(login.window.decorView).forEach { println(it) }
    }

    @Test
    fun eachModeBindsItsHeader() {
        val loggedOut = open(LoginActivity.OPTION_LOGGED_OUT)
        assertTrue(loggedOut.text(R.id.textDescription).contains("continue without signing up"))
        // The logged-out mode labels its button Continue rather than a sign-in word.
        assertEquals("Continue", loggedOut.text(R.id.buttonLogin))
        val toolbar = loggedOut.findViewById<Toolbar>(R.id.toolbar)
        assertNotNull(toolbar.navigationIcon)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        assertTrue(loggedOut.isFinishing)

        val signUp = open(LoginActivity.OPTION_SIGN_UP)
        // Sign-up mode offers no guest option but still lets the user go back.
        assertFalse(signUp.text(R.id.textDescription).contains("continue without"))
        assertNotNull(signUp.findViewById<Toolbar>(R.id.toolbar).navigationIcon)

        val rescue = open(LoginActivity.OPTION_RESCUE)
        assertTrue(rescue.text(R.id.textDescription).contains("continue without signing up"))
        // Rescue mode offers the guest option yet has no back arrow, so the screen cannot be left
        // that way.
        assertNull(rescue.findViewById<Toolbar>(R.id.toolbar).navigationIcon)

        // Reauthenticate and claim each replace the title; only reauthenticate hides the
        // description entirely.
        val reauthenticate = open(LoginActivity.OPTION_REAUTHENTICATE)
        assertEquals("Please sign in again to continue", reauthenticate.text(R.id.textTitle))
        assertEquals(View.GONE, reauthenticate.findViewById<View>(R.id.textDescription).visibility)
        assertEquals("Welcome back!", open(LoginActivity.OPTION_CLAIM_ACCOUNT).text(R.id.textTitle))
    }

    @Test
    fun emptyFieldsAreRequiredAndNothingIsSent() {
        val activity = open(LoginActivity.OPTION_LOGGED_OUT)
        // The email is filled and the password empty, so only the password layout should get the
        // error.
        activity.submit("someone@example.com", "")
        assertNull(activity.findViewById<TextInputLayout>(R.id.textEmail).error)
        assertEquals("Required", activity.findViewById<TextInputLayout>(R.id.textPassword).error)
        // No dialog of any kind means no progress dialog and so no request started.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun existingAccountSignsIn() {
        val email = newEmail()
        // The account exists before the screen opens, so the submit takes the sign-in path.
        createAccount(email)
        val activity = open(LoginActivity.OPTION_LOGGED_OUT)
        activity.submit(email, password)
        val intent = activity.waitForStart(DashboardActivity::class.java)
        // CLEAR_TASK means the dashboard starts a fresh task, dropping login and whatever was
        // below it.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        // RESULT_OK is set for a caller that opened login for a result.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // This snackbar text is pinned as shown on a plain sign-in of an existing account.
        assertEquals("Looks like you already have an account!", activity.snackbar())
        // Sign-in records the email in local_data, the file App.localData opens.
        assertEquals(email, RuntimeEnvironment.getApplication().getSharedPreferences("local_data", Context.MODE_PRIVATE).getString("email", null))

        val wrong = open(LoginActivity.OPTION_LOGGED_OUT)
        // A wrong password for a known email must not reach sign-up; it stays on the screen with
        // the login error.
        wrong.submit(email, "wrong-password")
        wrong.waitForSnackbar(R.string.login_error)
        assertFalse(wrong.isFinishing)
    }

    @Test
    fun unknownEmailSignsUpAfterTheWarning() {
        val email = newEmail()
        // Sign-up mode with an unknown email is the case where signIn reports EMAIL_NOT_FOUND.
        val activity = open(LoginActivity.OPTION_SIGN_UP)
        activity.submit(email, password)
        // The unknown email brings up a warning dialog; confirming it goes on to create the
        // account and open onboarding.
        val warning = ShadowDialog.getLatestDialog() as MaterialDialog
        warning.getActionButton(DialogAction.POSITIVE).performClick()
        activity.waitForStart(OnboardingCreateAccountActivity::class.java)
        // The new account is found by its email and stored with the email as username.
        assertEquals(email, usersWithEmail(email).getJSONObject(0).getString("username"))
    }

    @Test
    fun signInErrors() {
        val email = newEmail()
        // With username other-<email>, signIn's username count for the email is 0, so the wrong
        // password becomes EMAIL_NOT_FOUND and the sign-up that follows fails on the taken email.
        createAccount(email, "other-$email")
        val inUse = open(LoginActivity.OPTION_LOGGED_OUT)
        // The server signs in by email too, so only a wrong password reaches the sign-up
        inUse.submit(email, "wrong-password")
        inUse.waitForSnackbar(R.string.signup_error_email_in_use)

        val claim = open(LoginActivity.OPTION_CLAIM_ACCOUNT)
        // Claim mode with an unknown email gets the plain login error, not the sign-up path.
        claim.submit(newEmail(), password)
        claim.waitForSnackbar(R.string.login_error)

        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Without an active network, NetworkUtils.isConnected is false and signIn throws
        // NetworkException before any server call.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val offline = open(LoginActivity.OPTION_LOGGED_OUT)
        val offlineEmail = newEmail()
        offline.submit(offlineEmail, password)
        offline.waitForSnackbar(R.string.network_connection_required)
        // Nothing reached the server: no account holds the offline email.
        assertEquals(0, usersWithEmail(offlineEmail).length())
    }

    @Test
    fun guestIsSavedAndUpdateNoticeComesFirst() {
        // Publishes a latestVersionCode of 2 so the update notice appears on the guest path.
        server("PUT", "config", """{"params":{"latestVersionCode":2}}""")
        try {
            val activity = open(LoginActivity.OPTION_LOGGED_OUT)
            // Tapping the description is the continue-as-guest action.
            activity.findViewById<View>(R.id.textDescription).performClick()
            waitFor { ShadowDialog.getLatestDialog() is MaterialDialog }
            // Navigation waits for the notice: nothing is started while it is open.
            assertNull(shadowOf(activity).peekNextStartedActivity())
            ShadowDialog.getLatestDialog().dismiss()
            activity.waitForStart(DashboardActivity::class.java)
            // The guest is saved in the background, so the test waits until it has an objectId.
            waitFor { ParseUser.getCurrentUser().objectId != null }
            // The server's own copy of the user carries the guest flag.
            assertTrue(server("GET", "users/" + ParseUser.getCurrentUser().objectId).getBoolean("isGuest"))
        } finally {
            // Runs in finally so the config is reset to 0 even when an assertion fails, and later
            // tests start from that value.
            server("PUT", "config", """{"params":{"latestVersionCode":0}}""")
        }
    }

    @Test
    fun forgotPasswordMailsTheTypedEmail() {
        val email = newEmail()
        createAccount(email)
        val login = open(LoginActivity.OPTION_LOGGED_OUT)
        // Only the email is typed; the reset screen is expected to receive it through its intent.
        login.type(R.id.textEmail, email)
        login.findViewById<View>(R.id.buttonForgotPassword).performClick()
        val intent = login.waitForStart(ResetPasswordActivity::class.java)
        val reset = Robolectric.buildActivity(ResetPasswordActivity::class.java, intent).setup().get()
        // The reset field is already prefilled, so clicking sends the email typed on login.
        reset.findViewById<View>(R.id.buttonReset).performClick()
        reset.waitForSnackbar(R.string.reset_password_sent)
        // MAIL_LOG names a file where the sent mails are recorded; the recipient must be the typed
        // email.
        assertTrue(File(System.getenv("MAIL_LOG")).readText().contains("\"to\":\"$email\""))

        // Clearing the field must give the Required error on the next click.
        reset.type(R.id.textEmail, "")
        reset.findViewById<View>(R.id.buttonReset).performClick()
        assertEquals("Required", reset.findViewById<TextInputLayout>(R.id.textEmail).error)
    }

    @Test
    fun failedSyncSignsOut() {
        val email = newEmail()
        // The id is kept so the test can wait for this exact user and delete it.
        val id = createAccount(email)
        val activity = open(LoginActivity.OPTION_LOGGED_OUT)
        activity.submit(email, password)
        // The login ends off the main thread; the sync waits for the main looper
        val end = System.currentTimeMillis() + 20_000
        while (ParseUser.getCurrentUser()?.objectId != id && System.currentTimeMillis() < end) {
            Thread.sleep(20)
        }
        // Deleting the account after login but before the sync makes the fetch fail.
        server("DELETE", "users/$id")
        // A failed sync shows the login-failed message instead of moving on.
        activity.waitForSnackbar(R.string.login_failed)
        // After sign-out the current user is a new automatic user that was never saved, so it has
        // no objectId.
        assertNull((ParseUser.getCurrentUser() as User).objectId)
        // No screen is opened after the failed sync.
        assertNull(shadowOf(activity).peekNextStartedActivity())
    }

    @Test
    fun facebookSignsUpThenSignsIn() {
        val id = "fb${System.nanoTime()}"
        // The same id is set before both logins: the first creates the account and goes to
        // onboarding, the second finds it and goes to the dashboard.
        ParseFacebookUtils.setNextAccount(id, "facebook-token")
        val first = open(LoginActivity.OPTION_LOGGED_OUT)
        first.findViewById<View>(R.id.buttonFacebook).performClick()
        first.waitForStart(OnboardingCreateAccountActivity::class.java)

        ParseFacebookUtils.setNextAccount(id, "facebook-token")
        val again = open(LoginActivity.OPTION_LOGGED_OUT)
        again.findViewById<View>(R.id.buttonFacebook).performClick()
        again.waitForStart(DashboardActivity::class.java)
    }

    @Test
    fun twitterSignsUpAndSocialFailuresStay() {
        // A fresh id makes Twitter, like Facebook, a new account that goes to onboarding.
        ParseTwitterUtils.setNextAccount("tw${System.nanoTime()}", "twitter-token")
        val twitter = open(LoginActivity.OPTION_LOGGED_OUT)
        twitter.findViewById<View>(R.id.buttonTwitter).performClick()
        twitter.waitForStart(OnboardingCreateAccountActivity::class.java)

        val cancel = open(LoginActivity.OPTION_LOGGED_OUT)
        // With no account set for Facebook, the login is expected to end with the progress dialog
        // closed.
        cancel.findViewById<View>(R.id.buttonFacebook).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // An empty token makes the Twitter login fail; the screen must show the error, close the
        // dialog and start nothing.
        ParseTwitterUtils.setNextAccount("tw${System.nanoTime()}", "")
        val refused = open(LoginActivity.OPTION_LOGGED_OUT)
        refused.findViewById<View>(R.id.buttonTwitter).performClick()
        waitFor { refused.snackbar() == "Unable to start login" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertNull(shadowOf(refused).peekNextStartedActivity())
    }
}
