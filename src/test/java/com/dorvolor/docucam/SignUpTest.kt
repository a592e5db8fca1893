/*
 * Drives the sign-up screen and the Terms screen it opens: the form's checks, the extras handed
 * from one screen to the next, and registration against the backend. signUp and terms launch their
 * screen and block until its remote data has loaded (five country codes, or the document text), so
 * each test starts from a filled screen. The registration test relies on the backend keeping
 * accounts for the run: a fresh email registers, and the same email again is refused.
 */
package com.dorvolor.docucam

import android.content.Intent
import android.view.View
import android.widget.Spinner
import com.dorvolor.docucam.activity.SignUp_NewActivity
import com.dorvolor.docucam.activity.TermsAndCondition_NewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SignUpTest : AccountTest() {

    private fun signUp(): SignUp_NewActivity {
        val a = launch(SignUp_NewActivity::class.java)
        // The backend's country list has five codes (ids 1 to 5), so a count of 5 means the
        // country-code request has answered.
        waitFor("country codes") { a.findViewById<Spinner>(R.id.spCountryCode).adapter?.count == 5 }
        return a
    }

    /**
     * The extras imitate what the sign-up screen sends; cc_id "3" is the id the backend turns into
     * +91, which the registration test reads back from the profile.
     */
    private fun terms(mode: String, email: String = "") = launch(TermsAndCondition_NewActivity::class.java,
        Intent(app, TermsAndCondition_NewActivity::class.java).putExtra("termAndCondition", mode).putExtra("cc_id", "3")
            .putExtra("firstName", "Ann").putExtra("lastName", "Lee").putExtra("email", email).putExtra("password", "secret12")
            .putExtra("phone", "5551234567").putExtra("company_name", "Acme")).also { a -> waitFor("document") { a.text(R.id.webview).isNotEmpty() } }

    /** Codes in the spinner; a valid form opens Terms in signUp mode with the data and the code's id. */
    @Test
    fun signUpOpensTermsWithTheData() {
        val a = signUp()
        val sp = a.findViewById<Spinner>(R.id.spCountryCode)
        assertEquals(listOf("+1", "+44", "+91", "+61", "+49"), List(5) { sp.adapter.getItem(it) })
        // Position 2 is +91, whose id is "3", the cc_id expected in the Terms intent below.
        sp.setSelection(2, false); idle()
        sp.onItemSelectedListener!!.onItemSelected(sp, null, 2, 2L)  // as after a restore: the selection before its row view
        listOf(R.id.edtFirstName to "Ann", R.id.edtLastName to "Lee", R.id.edtEmail to " ann@example.com ", R.id.edtPhone to "5551234567",
            R.id.edtPassword to "Abcdefgh1", R.id.edtConfirmPassword to "Abcdefgh1", R.id.edtCompanyName to "Acme ").forEach { a.type(it.first, it.second) }
        a.click(R.id.btnSignUp)
        val i = shadowOf(a).nextStartedActivity
        assertEquals(TermsAndCondition_NewActivity::class.java.name, i.component!!.className)
        // The email arrives trimmed, but the company name keeps its trailing space, so only some
        // fields are trimmed before Terms opens.
        assertEquals(listOf("signUp", "3", "Ann", "Lee", "ann@example.com", "Abcdefgh1", "5551234567", "Acme "),
            listOf("termAndCondition", "cc_id", "firstName", "lastName", "email", "password", "phone", "company_name").map { i.getStringExtra(it) })
    }

    /** The eleven sign-up checks in order, one label at a time. */
    @Test
    fun signUpChecksElevenFieldsInOrder() {
        val a = signUp()
        val labels = intArrayOf(R.id.labelFirstname, R.id.labelEmail, R.id.labelPhone, R.id.labelPassword, R.id.labelCPassword)
        // Each entry pairs a field and the text typed into it with the message expected after the
        // next press; the first has no field and presses on an empty form. Each value passes one
        // check and fails the next: 555123456 has nine digits, Abcdef1 seven characters, abcdefgh1
        // no uppercase letter.
        a.checksInOrder(R.id.btnSignUp, labels, null to "Please enter first name", R.id.edtFirstName to "Ann" to "Please enter last name",
            R.id.edtLastName to "Lee" to "Please enter email", R.id.edtEmail to "ann@" to "Please enter a valid email",
            R.id.edtEmail to "ann@example.com" to "Please enter phone number", R.id.edtPhone to "555123456" to "Phone number must be at least 10 digits",
            R.id.edtPhone to "5551234567" to "Please enter password", R.id.edtPassword to "Abcdef1" to "Password must be at least 8 characters",
            R.id.edtPassword to "abcdefgh1" to "Password needs an uppercase letter, a lowercase letter and a number",
            R.id.edtPassword to "Abcdefgh1" to "Please confirm password", R.id.edtConfirmPassword to "Abcdefgh2" to "Passwords do not match")
        // While any check fails, pressing Sign Up starts no screen.
        assertEquals(null, shadowOf(a).nextStartedActivity)
        a.type(R.id.edtConfirmPassword, "Abcdefgh1"); a.click(R.id.btnSignUp)
        // With the confirmation fixed, none of the five labels is left shown.
        assertEquals(listOf<String>(), a.shown(*labels))
        assertEquals(TermsAndCondition_NewActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    /** In signUp mode: Agree needs the tick, then registers and goes to SignIn; a taken email goes back to SignUp. */
    @Test
    fun termsAgreeRegistersAndOpensSignIn() {
        // A new email on each run, since the backend refuses an email it already holds.
        val email = "new${System.nanoTime()}@example.com"
        var a = terms("signUp", email)
        assertTrue(a.text(R.id.webview).startsWith("Terms and Conditions"))
        // Agree without the tick only prompts; nothing is registered yet.
        a.click(R.id.btnAgree)
        alert("Please agree to the terms and conditions").press()
        a.click(R.id.chkAgree); a.click(R.id.btnAgree)
        alert("Registration successful. Please sign in.").press()
        waitForScreen(a, "SignInNewActivity")
        assertTrue(a.isFinishing)
        signIn(email, setup = false)
        // The profile holds the values from the Terms extras, with cc_id "3" stored as +91 by the
        // backend's country lookup.
        assertEquals(listOf("Ann", "Lee", "5551234567", "Acme", "+91"),
            profile().let { p -> listOf("firstname", "lastname", "phone", "companyname", "country_code").map { p.getString(it) } })
        // The same email a second time: the backend answers "Email already exists" and the screen
        // goes back to sign-up.
        a = terms("signUp", email)
        a.click(R.id.chkAgree); a.click(R.id.btnAgree)
        alert("Email already exists").press()
        waitForScreen(a, "SignUp_NewActivity")
    }

    /** In the read-only modes: the payment screen's terms and the profile's privacy policy. */
    @Test
    fun termsReadOnlyModesShowTheirDocument() {
        // paymentActivity mode shows the terms document, and profileActivity mode shows the
        // privacy policy.
        val t = terms("paymentActivity")
        assertTrue(t.text(R.id.webview).startsWith("Terms and Conditions"))
        val p = terms("profileActivity")
        assertTrue(p.text(R.id.webview).startsWith("Privacy Policy"))
        assertEquals("Privacy Policy", p.text(R.id.tvTitle))
        // Neither read-only mode offers the tick box or the Agree button.
        listOf(t, p).forEach { a -> listOf(R.id.chkAgree, R.id.btnAgree).forEach { assertEquals(View.GONE, a.findViewById<View>(it).visibility) } }
    }
}
