package com.dorvolor.docucam

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import backend.BackendServer
import com.dorvolor.docucam.common.Preferences
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.time.Duration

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

    /** Lets the emulated clock run [ms] (by default a moment, as after a tap), running what falls due on the main looper. */
    fun idle(ms: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Idles the main looper ([tick] ms of emulated time a round) until [done] holds (network replies arrive from
     *  other threads); fails after [timeout] ms. */
    fun waitFor(what: String = "condition", tick: Long = 0, timeout: Long = 30000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeout
        while (System.currentTimeMillis() < end) {
            idle(tick)
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    fun nextScreen(a: Activity): String? = shadowOf(a).nextStartedActivity?.component?.className?.substringAfterLast('.')

    /** Waits for the next screen [a] starts (intents naming none, e.g. a permission request, are passed over), which
     *  must be [name]; returns its intent. */
    fun waitForScreen(a: Activity, name: String): Intent {
        var i: Intent? = null
        waitFor(name) { i = i ?: shadowOf(a).nextStartedActivity?.takeIf { it.component != null }; i != null }
        assertEquals(name, i!!.component!!.className.substringAfterLast('.'))
        return i!!
    }

    /** Typing, reading and tapping on a screen as a user does (a tap lets a moment pass). */
    fun Activity.type(id: Int, s: String) = findViewById<TextView>(id).setText(s)
    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    fun Activity.click(id: Int) { findViewById<View>(id).performClick(); idle() }

    fun latestAlert(): android.app.Dialog? = ShadowDialog.getLatestDialog()

    /** The latest dialog, which must be a (framework) AlertDialog; not waited for. */
    fun alert() = latestAlert() as AlertDialog

    /** The latest alert's message. */
    fun message() = shadowOf(alert()).message.toString()

    /** Waits until an alert with [msg] is showing (among all shown: another dialog may be above it) and returns it. */
    fun alert(msg: String): AlertDialog {
        var d: AlertDialog? = null
        waitFor("alert '$msg'") {
            d = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
                .lastOrNull { it.isShowing && shadowOf(it).message?.toString() == msg }
            d != null
        }
        return d!!
    }

    /** Presses this alert's button [which] and lets a moment pass. */
    fun AlertDialog.press(which: Int = DialogInterface.BUTTON_POSITIVE) { getButton(which).performClick(); idle() }

    /** A POST to the stand-in as the app sends it; returns the reply. */
    fun post(name: String, params: Map<String, String>, headers: Map<String, String> = emptyMap()): JSONObject {
        val c = URL(System.getProperty("docucam.base_url") + "$name.php").openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true
        headers.forEach { (k, v) -> c.setRequestProperty(k, v) }
        c.outputStream.use { o -> o.write(params.entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") }.toByteArray()) }
        return JSONObject(c.inputStream.bufferedReader().readText())
    }

    /** The bytes that a GET on [url] serves. */
    fun get(url: String) = URL(url).openStream().use { it.readBytes() }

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

    /** The signed-in session's Auth-Key/Auth-Token headers. */
    fun auth() = mapOf("Auth-Key" to Preferences.authkey!!, "Auth-Token" to Preferences.authtoken!!)

    /** A card sent to the stand-in as Payment does (saved when [save] is "1"); returns its customer id. */
    fun customer(number: String, save: String = "1"): String = post("get_stripe_customer_id", mapOf(
        "user_id" to Preferences.userid!!, "card_number" to number, "email_id" to Preferences.useremail!!, "exp_year" to "2030",
        "exp_month" to "12", "cvv" to "123", "want_save" to save, "currency" to "usd"), auth()).getString("stripe_customer_id")

    /** Creates a video of the signed-in user on the server as video_upload does; returns its id. */
    fun addVideo(title: String, tags: String = "") = post("video_upload", mapOf("user_id" to Preferences.userid!!,
        "video_id" to "", "title" to title, "tags" to tags, "optional_ref_id" to "", "description" to "Note $title",
        "auto_generate_v_id" to "12345678"), auth()).getJSONObject("data").getString("video_id")

    /** Buys [plan] for the signed-in user with billing set paid for this call only, then logs in again as the app would. */
    fun subscribe(plan: String = "plan_basic_100") {
        server!!.billing = { _, _, _ -> true }
        try {
            val r = post("buy_subscription_plan", mapOf("email_id" to Preferences.useremail!!, "user_id" to Preferences.userid!!,
                "stripe_customer_id" to customer("4242424242424242", "0"), "plan_id" to plan, "couponcode" to "", "credit" to "",
                "discount_amount" to "999"), auth())
            assertFalse(r.toString(), r.getBoolean("error"))
        } finally { server!!.billing = { _, _, _ -> false } }
        signIn(Preferences.useremail!!)
    }

    fun file(name: String): File = File("src/test/resources/$name")
}
