/*
 * Checks where the splash screen sends the user once its delay is over, driven by the session
 * values in Preferences, and the prompt it shows when the store version differs. start launches
 * the splash and idles 3.5 s, past that delay, before the caller waits for the next screen. Tests
 * set Preferences and the server's store version directly, so storeVersionDifferentOffersUpdate
 * puts the version back in finally.
 */
package com.dorvolor.docucam

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import com.dorvolor.docucam.activity.SplashNewActivity
import com.dorvolor.docucam.common.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class SplashTest : AccountTest() {

    private fun start(): SplashNewActivity {
        val a = launch(SplashNewActivity::class.java)
        idle(3500)
        return a
    }

    @Test
    fun firstLaunchFetchesTokenAndRoutesToSignIn() {
        val a = start()
        waitForScreen(a, "SignInNewActivity")
        // Routing to sign-in also leaves a token in Preferences.
        assertNotNull(Preferences.authtoken)
        println("SplashNewActivity routed to SignInNewActivity with a token from " + System.getProperty("docucam.base_url"))
    }

    /** The start routes by the remembered session, and the permission step before it. */
    @Test
    fun routesBySessionFlags() {
        signIn(setup = true)
        val token = Preferences.authtoken
        waitForScreen(start(), "Home_NewActivity")
        assertEquals("a remembered session fetches no new token", token, Preferences.authtoken)
        // An unfinished setup ("0") and an unknown one (null) both lead to profile setup.
        Preferences.setupprofile = "0"
        waitForScreen(start(), "SetupProfileActivity")
        Preferences.setupprofile = null
        waitForScreen(start(), "SetupProfileActivity")
        Preferences.userid = null
        waitForScreen(start(), "SignInNewActivity")
        // nothing before 3.5 s; a missing permission is requested first, routing follows the answer
        Preferences.rememberMe = null; Preferences.authtoken = null
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val a = launch(SplashNewActivity::class.java)
        // At 3 s the splash has not routed yet; at 3.5 s it asks for the denied permission instead
        // of routing.
        idle(3000)
        assertNull(nextScreen(a))
        idle(500)
        val req = shadowOf(a).lastRequestedPermission
        assertEquals(Manifest.permission.CAMERA, req.requestedPermissions[0])
        // A denied answer still lets routing go on: with userid, rememberMe and the token cleared
        // above, the splash goes to sign-in and then fetches a token.
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
            IntArray(req.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        waitForScreen(a, "SignInNewActivity")
        waitFor("token") { Preferences.authtoken != null }
    }

    /** Another store version offers the update; Update opens the store, Cancel routes on. */
    @Test
    fun storeVersionDifferentOffersUpdate() {
        // A store version of 2.0, unlike the server's default 1.0, makes the splash offer an
        // update.
        server!!.storeVersion = "2.0"
        try {
            signIn()
            var a = start()
            waitFor("update dialog") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
            val d = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals("A New Update is Available", shadowOf(d).title)
            // Update opens the address set in docucam.store_url and leaves the splash where it is.
            d.press(DialogInterface.BUTTON_POSITIVE)
            val store = shadowOf(a).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, store.action)
            assertEquals(System.getProperty("docucam.store_url"), store.dataString)
            assertNull("Update does not route on", nextScreen(a))
            a = start()
            // The first dialog stays the latest until the new splash shows its own, so the wait
            // skips d.
            waitFor("update dialog") { ShadowAlertDialog.getLatestAlertDialog().let { it != d && it?.isShowing == true } }
            ShadowAlertDialog.getLatestAlertDialog().press(DialogInterface.BUTTON_NEGATIVE)
            waitForScreen(a, "Home_NewActivity")
        } finally {
            // Put back so that later tests against the same server see no update.
            server!!.storeVersion = "1.0"
        }
    }
}
