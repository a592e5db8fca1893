package com.dorvolor.docucam

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dorvolor.docucam.common.Preferences
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf

/** Helpers of the account screens' tests. */
abstract class AccountTest : AppTest() {

    /** The key/token pair a first launch fetches (get_token), stored as the splash stores it. */
    fun token() = post("get_token", emptyMap(), mapOf("Key" to server!!.apiKey)).let {
        Preferences.authkey = it.getString("Auth-Key"); Preferences.authtoken = it.getString("Auth-Token")
    }

    /** The texts of the visible labels among [ids]. */
    fun Activity.shown(vararg ids: Int) =
        ids.map { findViewById<TextView>(it) }.filter { it.visibility == View.VISIBLE }.map { it.text.toString() }

    /** Each step types its field (the first types none), presses [button] and finds its message the only one shown under [labels]. */
    fun Activity.checksInOrder(button: Int, labels: IntArray, vararg steps: Pair<Pair<Int, String>?, String>) = steps.forEach { (field, expect) ->
        field?.let { type(it.first, it.second) }
        click(button)
        assertEquals(listOf(expect), shown(*labels))
    }

    /** Typing a ZIP as a user does: the field has the focus. */
    fun Activity.zip(id: Int, s: String) = findViewById<EditText>(id).run { requestFocus(); shadowOf(this@zip).setCurrentFocus(this); setText(s) }

    /** The server's record of the signed-in user (retrive_profile). */
    fun profile(): JSONObject = post("retrive_profile", mapOf("txtuserid" to Preferences.userid!!), auth()).getJSONObject("data")
}
