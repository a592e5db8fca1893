package com.dorvolor.docucam

import android.app.Activity
import android.content.Intent
import com.dorvolor.docucam.common.Preferences
import java.io.File

/** Helpers of the video tests. */
abstract class VideoTest : AppTest() {

    /** Signs in a new account, free or subscribed, with or without an uploaded video (on the stand-in). */
    fun account(subscribed: Boolean = false, uploaded: Boolean = false) {
        val email = signIn()
        if (uploaded) addVideo("First")
        if (subscribed) subscribe() else signIn(email) // logs in again either way
    }

    /** Launches a screen that loads the storage flags (get_storage) and waits for the answer. */
    fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(app, cls)): T {
        val token = Preferences.authtoken
        val a = launch(cls, intent)
        waitFor("get_storage") { Preferences.authtoken != token }
        return a
    }

    /** A copy of a test video in the app's storage. */
    fun copy(name: String, to: String = name): File = file(name).copyTo(File(app.filesDir, to), true)
}
