/*
 * Reads the current Firebase registration token whenever Firebase reports a token refresh, logs
 * it, and stores the token and the device's Android ID in fields.
 */
package com.dorvolor.docucam.fcm

import android.provider.Settings
import android.util.Log

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService

class FireIDService : FirebaseInstanceIdService() {
    internal var tkn: String? = null
    internal var android_id: String? = null

    override fun onTokenRefresh() {
        tkn = FirebaseInstanceId.getInstance().token
        Log.e("Not", "Token [$tkn]")
        android_id = Settings.Secure.getString(this.contentResolver, Settings.Secure.ANDROID_ID)
    }

    companion object {
        /**
         * Readable from any class through the companion, but its private setter means only this
         * class can change it.
         */
        var PREFS_NAME = "MyApp_Settings"
            private set
    }


}
