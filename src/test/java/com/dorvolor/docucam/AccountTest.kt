package com.dorvolor.docucam

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dorvolor.docucam.common.Preferences
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Helpers of the account screens' tests (jobs 1-12). */
abstract class AccountTest : AppTest() {

    /** The key/token pair a first launch fetches (get_token), stored as the splash stores it. */
    fun token() = post("get_token", emptyMap(), mapOf("Key" to server!!.apiKey)).let {
        Preferences.authkey = it.getString("Auth-Key"); Preferences.authtoken = it.getString("Auth-Token")
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    fun Activity.type(id: Int, s: String) = findViewById<EditText>(id).setText(s)
    fun Activity.click(id: Int) { findViewById<View>(id).performClick(); idle() }
    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The texts of the visible labels among [ids]. */
    fun Activity.shown(vararg ids: Int) =
        ids.map { findViewById<TextView>(it) }.filter { it.visibility == View.VISIBLE }.map { it.text.toString() }

    /** Typing a ZIP as a user does: the field has the focus. */
    fun Activity.zip(id: Int, s: String) = findViewById<EditText>(id).run { requestFocus(); shadowOf(this@zip).setCurrentFocus(this); setText(s) }

    /** Waits until an alert with [msg] is showing and returns it. */
    fun alert(msg: String): AlertDialog {
        var d: AlertDialog? = null
        waitFor("alert '$msg'") {
            d = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
                .lastOrNull { it.isShowing && shadowOf(it).message?.toString() == msg }
            d != null
        }
        return d!!
    }

    fun AlertDialog.press(which: Int = DialogInterface.BUTTON_POSITIVE) { getButton(which).performClick(); idle() }

    /** The server's record of the signed-in user (retrive_profile). */
    fun profile(): JSONObject = post("retrive_profile", mapOf("txtuserid" to Preferences.userid!!),
        mapOf("Auth-Key" to Preferences.authkey!!, "Auth-Token" to Preferences.authtoken!!)).getJSONObject("data")
}
