package com.dorvolor.docucam

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.dorvolor.docucam.common.Preferences
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** Helpers of the video tests (jobs 13-18). */
abstract class VideoTest : AppTest() {

    /** Signs in a new account, free or subscribed, with or without an uploaded video (on the stand-in). */
    fun account(subscribed: Boolean = false, uploaded: Boolean = false) {
        val email = signIn()
        val h = mapOf("Auth-Key" to Preferences.authkey!!, "Auth-Token" to Preferences.authtoken!!)
        val u = mapOf("user_id" to Preferences.userid!!, "email_id" to email)
        if (uploaded) post("video_upload", u + mapOf("video_id" to "", "auto_generate_v_id" to "A${System.nanoTime()}",
            "title" to "First", "tags" to "", "optional_ref_id" to "", "description" to ""), h)
        if (subscribed) try {
            server!!.billing = { _, _, _ -> true }
            val cus = post("get_stripe_customer_id", u + mapOf("card_number" to "4242424242424242", "exp_month" to "12",
                "exp_year" to "2040", "cvv" to "123", "currency" to "usd", "want_save" to "0"), h).getString("stripe_customer_id")
            post("buy_subscription_plan", u + mapOf("plan_id" to "plan_basic_100", "stripe_customer_id" to cus,
                "couponcode" to "", "credit" to "0", "discount_amount" to "999"), h)
        } finally { server!!.billing = { _, _, _ -> false } }
        signIn(email)
    }

    /** Launches a screen that loads the storage flags (get_storage) and waits for the answer. */
    fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(app, cls)): T {
        val token = Preferences.authtoken
        val a = launch(cls, intent)
        waitFor("get_storage") { Preferences.authtoken != token }
        return a
    }

    /** The next screen [a] starts, which must be [name]. */
    fun started(a: Activity, name: String): Intent {
        var i: Intent? = null
        waitFor(name) { i = i ?: shadowOf(a).nextStartedActivity; i != null }
        assertEquals(name, i!!.component?.className?.substringAfterLast('.'))
        return i!!
    }

    fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** A copy of a test video in the app's storage. */
    fun copy(name: String, to: String = name): File = file(name).copyTo(File(app.filesDir, to), true)
}
