/*
 * Robolectric tests drive the profile setup, profile editing, photo pick, menu sheet,
 * change-password and home screens through their views, then check toasts, alerts, started
 * intents, Preferences and the profile the server returns. Each test signs in with the inherited
 * helpers, launches one activity, acts on its views, and waits for each asynchronous reply before
 * asserting. The nested Gallery provider is registered under the MediaStore authority so that a
 * gallery pick resolves to one file the test writes. Its path must be set before the provider is
 * registered and the pick is made.
 */
package com.dorvolor.docucam

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import android.support.v7.app.AlertDialog
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import com.dorvolor.docucam.activity.ChangePassword_NewActivity
import com.dorvolor.docucam.activity.Home_NewActivity
import com.dorvolor.docucam.activity.Profile_NewActivity
import com.dorvolor.docucam.activity.SetupProfileActivity
import com.dorvolor.docucam.common.Constants
import com.dorvolor.docucam.common.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URLDecoder

/**
 * Sign-in, launching, waiting and server calls come from AccountTest. Tests sign in first so the
 * screens run with a session in Preferences.
 */
class ProfileTest : AccountTest() {

    /** The device's gallery (MediaStore) for the photo pick: one image at [path]. */
    class Gallery : ContentProvider() {
        /**
         * Returning true tells the framework the provider loaded, so queries reach it.
         */
        override fun onCreate() = true
        /**
         * Ignores the uri, projection, selection and order and always answers one row whose DATA
         * column is path, so any image lookup resolves to the file the test wrote.
         */
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { addRow(arrayOf(path)) }
        /**
         * The tests only query this provider, so the write and type operations answer null or 0
         * rows.
         */
        override fun getType(u: Uri): String? = null
        override fun insert(u: Uri, v: ContentValues?): Uri? = null
        override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        /**
         * Shared by every instance through the companion, so a test assigns it before registering
         * the provider and picking.
         */
        companion object { var path = "" }
    }

    /**
     * Waits until the country-code adapter holds 5 codes, so positions such as 2 exist before a
     * test selects them; the null-safe count keeps waiting while no adapter is set.
     */
    private fun profileScreen(): Profile_NewActivity {
        val a = launch(Profile_NewActivity::class.java)
        waitFor("profile") { a.findViewById<Spinner>(R.id.spCountryCode).adapter?.count == 5 }
        return a
    }

    /** A 5-digit ZIP fills state and city; submit saves the address and opens Home. */
    @Test
    fun setupProfileSavesAddressAndOpensHome() {
        // A not yet set-up account, so the submit can be seen to turn Preferences.setupprofile
        // into "1".
        signIn(setup = false)
        val a = launch(SetupProfileActivity::class.java)
        a.type(R.id.edtaddress1, "1 Pike St")
        // The state and city are filled from the ZIP asynchronously, hence the wait on both
        // fields.
        a.zip(R.id.edtPostalcode, "98101")
        waitFor("state and city") { a.text(R.id.edtState) == "WA" && a.text(R.id.edtCity) == "Seattle" }
        a.click(R.id.btnSubmit)
        // The toast is awaited first because the save answers asynchronously and Home is started
        // only after it.
        waitFor("Home") { ShadowToast.getTextOfLatestToast() == "Profile saved successfully" }
        val i = shadowOf(a).nextStartedActivity
        assertEquals(Home_NewActivity::class.java.name, i.component!!.className)
        assertEquals("way_to_home", i.getStringExtra(Constants.FROM_SCREEN))
        assertEquals("1", Preferences.setupprofile)
        // No country was typed, yet the server holds "USA", so the screen sends the country on its
        // own.
        assertEquals(listOf("1 Pike St", "98101", "WA", "Seattle", "USA"),
            profile().let { p -> listOf("address1", "zip", "state", "city", "country").map { p.getString(it) } })
    }

    /** The setup checks in order (address 1, ZIP, state, city); an unknown ZIP shows the network alert. */
    @Test
    fun setupProfileChecksInOrder() {
        signIn(setup = false)
        val a = launch(SetupProfileActivity::class.java)
        // labelAdd2 is watched as well, although no step expects an error on it.
        val labels = intArrayOf(R.id.labelAdd1, R.id.labelAdd2, R.id.labelPostalCode, R.id.labelState, R.id.labelCity)
        // Each step is (field to text) to the error expected after submit; null types nothing.
        // Trace: nothing gives the address error, "1 Main St" moves on to the ZIP error, "123"
        // moves on to state, "NY" moves on to city.
        a.checksInOrder(R.id.btnSubmit, labels, null to "Please enter address", R.id.edtaddress1 to "1 Main St" to "Invalid USA Postal Code",
            R.id.edtPostalcode to "123" to "Please enter state", R.id.edtState to "NY" to "Please enter city")
        // The lookup does not know 99999, so the network alert shows, the typed state "NY" is kept
        // and no screen opens.
        a.zip(R.id.edtPostalcode, "99999")
        alert("Network error. Please try again.")
        assertEquals("NY", a.text(R.id.edtState))
        assertNull(shadowOf(a).nextStartedActivity)
    }

    /** Shows the saved profile; Edit/Save with its checks, code spinner and ZIP lookup updates it. */
    @Test
    fun profileShowsEditsAndSaves() {
        // signIn returns the account's email, which the email field must show.
        val email = signIn()
        val a = profileScreen()
        val fields = listOf(R.id.edtFirstName, R.id.edtLastName, R.id.edtEmail, R.id.edtPhone, R.id.edtaddress1, R.id.edtPostalcode, R.id.edtState, R.id.edtCity, R.id.edtCountry)
        assertEquals(listOf("Ann", "Lee", email, "5551234567", "1 Main St", "10001", "NY", "New York", "USA"), fields.map { a.text(it) })
        val sp = a.findViewById<Spinner>(R.id.spCountryCode)
        assertEquals("+1", sp.selectedItem)
        // The screen opens read-only: the fields and the spinner stay disabled until Edit is
        // pressed.
        assertFalse(a.findViewById<View>(R.id.edtFirstName).isEnabled || sp.isEnabled)
        a.click(R.id.ivEdit)
        assertTrue(a.findViewById<View>(R.id.edtFirstName).isEnabled && sp.isEnabled)
        // Email stays locked in edit mode.
        assertFalse(a.findViewById<View>(R.id.edtEmail).isEnabled)
        // A single space counts as an empty phone, and the phone error is the only one of the four
        // labels shown.
        a.type(R.id.edtPhone, " "); a.click(R.id.ivSave)
        assertEquals(listOf("Please enter phone number"), a.shown(R.id.labelFirstname, R.id.labelEmail, R.id.labelPhone, R.id.labelAdd1))
        a.type(R.id.edtPhone, "5559876543"); a.type(R.id.edtFirstName, "Bob")
        // idle runs the posted selection callback; position 2 is saved as "+91", as checked below.
        sp.setSelection(2, false); idle()
        a.zip(R.id.edtPostalcode, "94105")
        waitFor("state and city") { a.text(R.id.edtState) == "CA" && a.text(R.id.edtCity) == "San Francisco" }
        a.click(R.id.ivSave)
        // OK on the success alert leads to Home.
        alert("Profile updated successfully").press()
        waitForScreen(a, "Home_NewActivity")
        assertEquals(listOf("Bob", "5559876543", "+91", "94105", "CA", "San Francisco"),
            profile().let { p -> listOf("firstname", "phone", "country_code", "zip", "state", "city").map { p.getString(it) } })
        // back to the first code: the spinner shows it and saves it (a selection may also come with no row view)
        val b = profileScreen()
        val sp2 = b.findViewById<Spinner>(R.id.spCountryCode)
        // Calls the listener with a null view at position 2, so the stored code differs from "+1"
        // and the later return to position 0 is a real change.
        sp2.onItemSelectedListener!!.onItemSelected(sp2, null, 2, 2L)
        b.click(R.id.ivEdit); sp2.setSelection(0, false); idle()
        // After the change, the spinner's row shows "+1".
        assertEquals("+1", (sp2.selectedView as TextView).text.toString())
        b.click(R.id.ivSave)
        alert("Profile updated successfully")
        assertEquals("+1", profile().getString("country_code"))
    }

    /** A photo taken with the camera or picked from the gallery is shown. */
    @Test
    fun pickedPhotoIsShown() {
        signIn()
        val a = profileScreen()
        val iv = a.findViewById<ImageView>(R.id.ivCamera)
        // Collects the form body of every request to user_register.php, so the test can check what
        // was uploaded.
        val sent = ArrayList<String>()  // the profile updates' bodies
        DocucamApplication.getRequestQueue().addRequestFinishedListener<Any> { r -> if (r.url.endsWith("user_register.php")) sent += String(r.body) }
        // Opens the chooser with rlCamera, clicks option 0 (camera) or 1 (gallery), then returns
        // RESULT_OK with result to the intent the screen started for a result.
        fun pick(option: Int, result: Intent) {
            a.click(R.id.rlCamera)
            val d = ShadowDialog.getLatestDialog() as AlertDialog
            d.listView.performItemClick(null, option, 0); idle()
            shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, result); idle()
        }
        val photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        // The camera result carries its bitmap in the "data" extra.
        pick(0, Intent().putExtra("data", photo))
        // Identity check: the very bitmap returned is shown, not a copy.
        assertTrue((iv.drawable as BitmapDrawable).bitmap === photo)
        assertEquals(View.GONE, a.findViewById<View>(R.id.ivProfile).visibility)
        alert("Profile updated successfully").press()
        // The expected upload is this bitmap compressed as JPEG at quality 50.
        val jpeg = ByteArrayOutputStream().also { photo.compress(Bitmap.CompressFormat.JPEG, 50, it) }.toByteArray()
        // single() also asserts that exactly one profile update was sent and that it holds exactly
        // one txtprofilephoto field.
        val field = sent.single().split('&').single { it.startsWith("txtprofilephoto=") }
        // The field's value is URL-encoded Base64, so it is decoded twice before the bytes are
        // compared.
        assertTrue("the photo is uploaded", Base64.decode(URLDecoder.decode(field.substringAfter('='), "UTF-8"), Base64.DEFAULT).contentEquals(jpeg))
        // get fetches the image at the address the server stored as profileimage.
        assertTrue("the server serves it", get(profile().getString("profileimage")).contentEquals(jpeg))
        // from the gallery
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        // A 6x6 PNG in the app's files; Gallery.path points at it, so the DATA lookup resolves to
        // it.
        val f = File(app.filesDir, "pick.png").apply { writeBytes(png) }
        Gallery.path = f.path
        // Registered under MediaStore.AUTHORITY so that queries on media uris reach Gallery.
        Robolectric.setupContentProvider(Gallery::class.java, MediaStore.AUTHORITY)
        val uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")
        // Opening the uri as a stream yields the same PNG bytes, whether the screen reads the path
        // or the stream.
        shadowOf(app.contentResolver).registerInputStream(uri, f.inputStream())
        pick(1, Intent().setData(uri))
        // A new bitmap has replaced the camera photo, and that pick sends a profile update as
        // well.
        assertTrue((iv.drawable as BitmapDrawable).bitmap !== photo)
        alert("Profile updated successfully")
    }

    /** Before the camera is allowed: the options show, the gallery needs no permission, Take photo asks first. */
    @Test
    fun photoOptionsAskForTheCamera() {
        signIn()
        // Denied first, so the test can see the camera option ask for the permission.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val a = profileScreen()
        fun option(i: Int) { a.click(R.id.rlCamera); (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, i, 0); idle() }
        // The gallery option starts ACTION_PICK at once, with no permission request.
        option(1)
        assertEquals(Intent.ACTION_PICK, shadowOf(a).nextStartedActivityForResult.intent.action)
        option(0)
        // The result may be null; the safe calls count null as no camera start.
        assertFalse("no camera before the permission", shadowOf(a).nextStartedActivityForResult?.intent?.action == "android.media.action.IMAGE_CAPTURE")
        val req = shadowOf(a).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), req.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Robolectric shows no prompt, so the grant is set on the app and the result is delivered
        // by hand; the camera then starts.
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals("android.media.action.IMAGE_CAPTURE", shadowOf(a).nextStartedActivityForResult.intent.action)
    }

    /** The menu sheet's items open their screens; sign out asks, then clears the session and opens SignIn. */
    @Test
    fun profileMenu() {
        signIn()
        val a = profileScreen()
        // Opens the menu sheet, clicks one entry, compares the started screen's simple class name
        // and, if given, its extra (read from "choose_plan", else "termAndCondition"), then
        // dismisses so the next click opens a new sheet.
        fun item(id: Int, screen: String, extra: String? = null) {
            a.click(R.id.ivMenu)
            val sheet = ShadowDialog.getLatestDialog()
            assertTrue(sheet.isShowing)
            sheet.findViewById<View>(id).performClick(); idle()
            val i = shadowOf(a).nextStartedActivity
            assertEquals(screen, i.component!!.className.substringAfterLast('.'))
            if (extra != null) assertEquals(extra, i.getStringExtra("choose_plan") ?: i.getStringExtra("termAndCondition"))
            sheet.dismiss()
        }
        item(R.id.tvSubscription, "ChoosePlan_NewActivity", "profile")
        // Terms and privacy open the same screen; only the extra tells them apart.
        item(R.id.tvTerms, "TermsAndCondition_NewActivity", "paymentActivity")
        item(R.id.tvPrivacyPolicy, "TermsAndCondition_NewActivity", "profileActivity")
        item(R.id.tvSavedCards, "SavedCardsActivity")
        item(R.id.tvChangePassword, "ChangePassword_NewActivity")
        a.click(R.id.ivMenu)
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<View>(R.id.tvSignOut).performClick()
        // The negative button keeps the session and the screen.
        alert("Are you sure you want to sign out?").press(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(Preferences.userid != null && !a.isFinishing)
        // The same sheet is clicked again, since it was not dismissed.
        sheet.findViewById<View>(R.id.tvSignOut).performClick()
        alert("Are you sure you want to sign out?").press()
        waitForScreen(a, "SignInNewActivity")
        assertTrue(a.isFinishing)
        // Sign-out clears the user id, the email and remember-me.
        assertEquals(listOf(null, null, null), listOf(Preferences.userid, Preferences.useremail, Preferences.rememberMe))
    }

    /** A refused request is shown; a changed password signs out to SignIn and works for the next login. */
    @Test
    fun changePasswordSignsOut() {
        val email = signIn()
        val a = launch(ChangePassword_NewActivity::class.java)
        // The old password is wrong here; the account signs in with "secret12".
        a.type(R.id.edtOldPassword, "secret123"); a.type(R.id.edtNewPassword, "Newpass12"); a.type(R.id.edtConfirmPassword, "Newpass12")
        a.click(R.id.btnChange)
        alert("Old password is incorrect").press()
        // Only the old password is retyped; the new and confirm fields keep "Newpass12".
        a.type(R.id.edtOldPassword, "secret12"); a.click(R.id.btnChange)
        waitForScreen(a, "SignInNewActivity")
        assertEquals("Your password has been changed successfully", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(null, null, null), listOf(Preferences.userid, Preferences.useremail, Preferences.rememberMe))
        // Logging in to the server with the new password gives error false, so the change took
        // effect.
        assertEquals(false, post("login", mapOf("txtemail" to email, "txtpassword" to "Newpass12", "device_config" to "", "device_type" to "Android",
            "live_user" to "1"), auth()).getBoolean("error"))
    }

    /** The seven change-password checks in order. */
    @Test
    fun changePasswordChecksInOrder() {
        signIn()
        val a = launch(ChangePassword_NewActivity::class.java)
        val labels = intArrayOf(R.id.labelPassword, R.id.labelNewPassword, R.id.labelCPassword)
        // Trace: an empty old password asks for a password, "secret1" (7 chars) is too short,
        // "secret12" passes and the empty new password is asked for; "Newpas1" is too short,
        // "newpass12" lacks an uppercase letter, "Newpass12" passes and asks for the confirmation,
        // "Newpass13" does not match.
        a.checksInOrder(R.id.btnChange, labels, null to "Please enter password", R.id.edtOldPassword to "secret1" to "Password must be at least 8 characters",
            R.id.edtOldPassword to "secret12" to "Please enter password", R.id.edtNewPassword to "Newpas1" to "Password must be at least 8 characters",
            R.id.edtNewPassword to "newpass12" to "Password needs an uppercase letter, a lowercase letter and a number",
            R.id.edtNewPassword to "Newpass12" to "Please confirm password", R.id.edtConfirmPassword to "Newpass13" to "Passwords do not match")
        // No screen opened, since every step stopped at a check.
        assertNull(shadowOf(a).nextStartedActivity)
    }

    /** Home opens the profile, upload and my videos; record asks for the permissions first. */
    @Test
    fun homeOpensItsScreens() {
        signIn()
        val a = launch(Home_NewActivity::class.java)
        // Each tile opens its screen; record goes straight to the camera screen while no
        // permission is denied.
        mapOf(R.id.llMyProfile to "Profile_NewActivity", R.id.llUploadVideo to "UploadVideo_NewActivity",
            R.id.llMyVideos to "MyVideo_NewActivity", R.id.llRecordVideo to "CameraScreen_NewActivity").forEach { (id, screen) ->
            a.click(id)
            assertEquals(screen, nextScreen(a))
        }
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        a.click(R.id.llRecordVideo)
        // With the camera denied, record requests permissions instead of opening the camera
        // screen.
        assertNull(nextScreen(a))
        val req = shadowOf(a).lastRequestedPermission
        assertEquals(Manifest.permission.CAMERA, req.requestedPermissions[0])
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Grants everything but RECORD_AUDIO, which is denied; the request may list more than the
        // camera, so the array is sized from it.
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, IntArray(req.requestedPermissions.size) {
            if (req.requestedPermissions[it] == Manifest.permission.RECORD_AUDIO) PackageManager.PERMISSION_DENIED else PackageManager.PERMISSION_GRANTED })
        assertNull(nextScreen(a)) // no recording without the microphone
        // With every permission granted, the same request code opens the camera screen.
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, IntArray(req.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        assertEquals("CameraScreen_NewActivity", nextScreen(a))
    }
}
