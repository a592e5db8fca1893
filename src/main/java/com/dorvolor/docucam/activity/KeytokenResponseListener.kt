package com.dorvolor.docucam.activity

import android.annotation.SuppressLint
import android.util.Log

import com.android.volley.Response
import com.dorvolor.docucam.common.Preferences

import org.json.JSONObject

class KeytokenResponseListener : Response.Listener<String> {
    internal var error_msg: String? = null

    @SuppressLint("LongLogTag")
    override fun onResponse(response: String) {
        Log.e(" SplashScreen", "!_@@ Key token Resp==::=> " + response.length)
        // Hidden before parsing, so the dialog closes even when parsing throws.
        BaseNewActivity.hideProgressDialog()
        // "error", "Auth-Token" and "Auth-Key" are all read before anything is stored, and they
        // are stored only when error is false. A missing field or non-JSON reply is only logged
        // and leaves Preferences unchanged.
        try {
            val jsonObject = JSONObject(response)
            val error = jsonObject.getBoolean("error")
            val authToken = jsonObject.getString("Auth-Token")
            val authKey = jsonObject.getString("Auth-Key")
            if (!error) {
                Preferences.authkey = authKey
                Preferences.authtoken = authToken
            }
            Log.e("SplashActivity", "Auth key::==>> received")
            Log.e("SplashActivity", "Auth Token::==>> received")
            Log.e("SplashActivity", "Prefrence Auth key::==>>" + (Preferences.authkey != null))
            Log.e("SplashActivity", "Prefrence Auth Token::==>>" + (Preferences.authtoken != null))

        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("error..", ": $e")

        }
    }
}
