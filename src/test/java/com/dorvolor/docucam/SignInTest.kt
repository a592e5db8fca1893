/*
 * Robolectric tests cover the sign-in screen: refused and accepted logins, the order of its field
 * checks, the forgot-password dialog, and the session alert shown when the server rejects the
 * stored token. Each test types into the views, presses the buttons, then checks alerts, toasts,
 * started screens and the session values kept in Preferences.
 */
package com.dorvolor.docucam

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.dorvolor.docucam.activity.ChangePassword_NewActivity
import com.dorvolor.docucam.activity.Profile_NewActivity
import com.dorvolor.docucam.activity.SignInNewActivity
import com.dorvolor.docucam.common.Constants
import com.dorvolor.docucam.common.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class SignInTest : AccountTest() {

    /**
     * Types both fields and presses sign-in; an extension, so it is called on the screen and
     * leaves the inherited signIn helper as it is.
     */
    private fun SignInNewActivity.signIn(email: String, password: String) {
        type(R.id.edtEmail, email); type(R.id.edtPassword, password); click(R.id.btnSignIn)
    }

    /** Refusal shown; success stores the session, remember-me, and routes by setupprofile_flage. */
    @Test
    fun signInStoresSessionAndRoutesBySetupFlag() {
        val email = register(); token()
        var a = launch(SignInNewActivity::class.java)
        a.signIn(email, "secret123")
        alert("Invalid email or password")
        // A refused login stores no session.
        assertNull(Preferences.userid)
        // Remember-me is ticked only before the right password.
        a.click(R.id.chkRememberMe)
        a.signIn(email, "secret12")
        waitForScreen(a, "SetupProfileActivity")
        assertTrue(a.isFinishing)
        assertEquals(email, Preferences.useremail)
        // A new account gets rememberMe "1" and setupprofile "0", which is why
        // SetupProfileActivity opens; its plan is inactive and the plan id empty.
        assertEquals(listOf("1", "0", "0", ""), listOf(Preferences.rememberMe, Preferences.setupprofile, Preferences.planActive, Preferences.planid))
        // a set-up account, not remembered this time, goes Home
        val done = signIn(setup = true)
        a = launch(SignInNewActivity::class.java)
        a.signIn(done, "secret12")
        waitForScreen(a, "Home_NewActivity")
        // Remember-me is not ticked this time, so it stays null, and setupprofile "1" routes Home.
        assertEquals(listOf(done, null, "1"), listOf(Preferences.useremail, Preferences.rememberMe, Preferences.setupprofile))
    }

    /** The sign-in field checks, in order, on the button and on the keyboard's Done. */
    @Test
    fun signInChecksFieldsInOrder() {
        token()
        val a = launch(SignInNewActivity::class.java)
        // Every case is checked twice, by the button and by Done on the password field, and both
        // must show the same errors.
        fun check(email: String, password: String, vararg expect: String) {
            a.type(R.id.edtEmail, email); a.type(R.id.edtPassword, password)
            a.click(R.id.btnSignIn)
            assertEquals(expect.toList(), a.shown(R.id.labelEmail, R.id.labelPassword))
            a.findViewById<EditText>(R.id.edtPassword).onEditorAction(EditorInfo.IME_ACTION_DONE); idle()
            assertEquals(expect.toList(), a.shown(R.id.labelEmail, R.id.labelPassword))
        }
        // A lone space counts as no email.
        check(" ", "secret12", "Please enter email")
        check("ann@example", "", "Please enter a valid email")
        // Spaces around the email are accepted; a lone space password counts as empty.
        check(" ann@example.com ", " ", "Please enter password")
        check("ann@example.com", "abc", "Password must be at least 8 characters")
        // Passes every check, so no error shows and the server refuses the login.
        check("nobody@example.com", "secret12")
        alert("Invalid email or password")
    }

    /** The forgot-password dialog's checks, refusal toast, and success. */
    @Test
    fun forgotPasswordDialog() {
        val email = register(); token()
        val a = launch(SignInNewActivity::class.java)
        a.click(R.id.tvForgot)
        val d = ShadowDialog.getLatestDialog()
        val label = d.findViewById<TextView>(R.id.labelEnterEmail)
        // Sets the dialog's email, presses Submit, then idles so the checks and any request run.
        fun submit(s: String) { d.findViewById<EditText>(R.id.edtEnterEmail).setText(s); d.findViewById<View>(R.id.btnSubmit).performClick(); idle() }
        submit("  ")
        assertEquals("Please enter email", label.text.toString())
        submit("nobody")
        assertEquals("Please enter a valid email", label.text.toString())
        submit("nobody@example.com")
        waitFor("refusal toast") { ShadowToast.getTextOfLatestToast() == "Email is not registered" }
        // After the refusal, the dialog stays open and its error label is hidden.
        assertTrue(d.isShowing)
        assertEquals(View.GONE, label.visibility)
        submit(email)
        alert("A link to reset your password has been sent to your email.")
        assertFalse(d.isShowing)
    }

    /** An answer "Token not authorized." shows the session alert, whose OK signs out to SignIn. */
    @Test
    fun expiredTokenShowsSessionAlertLeadingToSignIn() {
        signIn()
        // The stored token is replaced, so the screen's authorised calls are rejected.
        Preferences.authtoken = "expired"
        val a = launch(Profile_NewActivity::class.java)
        val session = alert(Constants.SESSION)
        // The wait lets the code list answer before the alert's OK is pressed.
        waitFor("codes") { a.findViewById<Spinner>(R.id.spCountryCode).adapter != null }
        session.press()
        waitForScreen(a, "SignInNewActivity")
        assertTrue(a.isFinishing)
        assertEquals(listOf(null, null, null), listOf(Preferences.userid, Preferences.useremail, Preferences.rememberMe))
    }

    /** The session alert on the other authorised calls of these screens: login and change password. */
    @Test
    fun expiredTokenOnLoginAndChangePassword() {
        val email = signIn()
        Preferences.authtoken = "expired"
        val c = launch(ChangePassword_NewActivity::class.java)
        c.type(R.id.edtOldPassword, "secret12"); c.type(R.id.edtNewPassword, "Newpass12"); c.type(R.id.edtConfirmPassword, "Newpass12")
        c.click(R.id.btnChange)
        alert(Constants.SESSION).press()
        waitForScreen(c, "SignInNewActivity")
        assertNull(Preferences.userid)
        // Set again before the login, which must also show the session alert.
        Preferences.authtoken = "expired"
        val s = launch(SignInNewActivity::class.java)
        s.signIn(email, "secret12")
        alert(Constants.SESSION).press()
        assertNull(Preferences.userid)
        // The login's session alert leads to SignIn as well.
        assertEquals("SignInNewActivity", nextScreen(s))
    }
}
