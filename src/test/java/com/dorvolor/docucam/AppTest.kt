package com.dorvolor.docucam

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import backend.BackendServer
import com.dorvolor.docucam.common.Preferences
import org.json.JSONObject
import org.junit.Assert.fail
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.nio.file.Files

/** Runs the app under Robolectric against the backend stand-in on this machine. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        /** One stand-in for the whole run (Constants builds its addresses once); none when the run names one. */
        val server: BackendServer? by lazy {
            if (System.getProperty("docucam.base_url") != null) null
            else BackendServer(0, Files.createTempDirectory("backend").toFile()).apply {
                start(); settings().forEach { (k, v) -> System.setProperty(k, v) }
            }
        }
        private var count = 0
    }

    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun grantPermissions() {
        server
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.SYSTEM_ALERT_WINDOW)
    }

    /** The progress dialog is shared (static in BaseNewActivity): none may outlive its test's windows. */
    @After
    fun closeProgress() = com.dorvolor.docucam.activity.BaseNewActivity.hideProgressDialog()

    fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /** Idles the main looper until [done] holds (network replies arrive from other threads). */
    fun waitFor(what: String = "condition", done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    fun nextScreen(a: Activity): String? = shadowOf(a).nextStartedActivity?.component?.className?.substringAfterLast('.')

    fun waitForScreen(a: Activity, name: String) {
        var seen: String? = null
        waitFor(name) { seen = seen ?: nextScreen(a); seen != null }
        org.junit.Assert.assertEquals(name, seen)
    }

    fun latestAlert(): android.app.Dialog? = ShadowDialog.getLatestDialog()

    /** A POST to the stand-in as the app sends it; returns the reply. */
    fun post(name: String, params: Map<String, String>, headers: Map<String, String> = emptyMap()): JSONObject {
        val c = URL(System.getProperty("docucam.base_url") + "$name.php").openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true
        headers.forEach { (k, v) -> c.setRequestProperty(k, v) }
        c.outputStream.use { o -> o.write(params.entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") }.toByteArray()) }
        return JSONObject(c.inputStream.bufferedReader().readText())
    }

    /** Registers a new account on the stand-in and returns its email (password "secret12"). */
    fun register(first: String = "Ann"): String {
        val email = "user${System.nanoTime()}${count++}@example.com"
        post("user_register", mapOf("user_id" to "", "txtfname" to first, "txtlname" to "Lee", "txtemail" to email,
            "txtpassword" to "secret12", "txtphone" to "5551234567", "txtcompanyname" to "", "country_code" to "1",
            "txtprofilephoto" to ""))
        return email
    }

    /** Signs a new (or the given) account in as the app does and stores the session; returns the email. */
    fun signIn(email: String = register(), setup: Boolean = true): String {
        val t = URL(System.getProperty("docucam.base_url") + "get_token.php").openConnection() as HttpURLConnection
        t.requestMethod = "POST"; t.setRequestProperty("Key", "YOUR_API_KEY")
        val token = JSONObject(t.inputStream.bufferedReader().readText())
        val login = post("login", mapOf("txtemail" to email, "txtpassword" to "secret12", "device_config" to "test",
            "device_type" to "Android", "live_user" to "1"),
            mapOf("Auth-Key" to token.getString("Auth-Key"), "Auth-Token" to token.getString("Auth-Token")))
        val d = login.getJSONObject("data")
        Preferences.authkey = login.getString("Auth-Key"); Preferences.authtoken = login.getString("Auth-Token")
        Preferences.userid = d.getString("user_id"); Preferences.useremail = d.getString("user_email")
        Preferences.planActive = d.getString("subscription_flag"); Preferences.planid = d.getString("plan_id")
        Preferences.rememberMe = "1"
        if (setup) {
            post("user_register", mapOf("user_id" to d.getString("user_id"), "address1" to "1 Main St", "address2" to "",
                "country" to "USA", "state" to "NY", "city" to "New York", "zip" to "10001"))
        }
        Preferences.setupprofile = if (setup) "1" else "0"
        return email
    }

    fun file(name: String): File = File("src/test/resources/$name")
}
