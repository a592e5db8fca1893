/*
 * Static helpers for activities and fragments: connectivity tests, alerts, e-mail checks and
 * fonts. Toasts and the progress dialog are forwarded to ApplicationHelper and BaseNewActivity, so
 * every caller shares the same toast style and the single progress dialog.
 */
package com.dorvolor.docucam.common

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.text.TextUtils
import android.util.Patterns

import com.dorvolor.docucam.activity.BaseNewActivity
import com.dorvolor.docucam.activity.SignInNewActivity

object Utils {

    /**
     * True when a network is connected; wifiOnly asks for Wi-Fi, allowMobile false refuses mobile
     * data.
     */
    fun isNetworkAvailable(context: Context?, allowMobile: Boolean, wifiOnly: Boolean): Boolean {
        // The context must not be null; only the currently active network is examined.
        val info = (context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        // For example, with wifiOnly false and allowMobile false, a mobile connection gives false,
        // but Ethernet or Wi-Fi gives true.
        return info != null && info.isConnected && (!wifiOnly || info.type == ConnectivityManager.TYPE_WIFI) &&
                (allowMobile || info.type != ConnectivityManager.TYPE_MOBILE)
    }

    fun showAlert(activity: Activity, title: String, message: String?) {
        AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
                .show()
    }

    /**
     * Session-expired alert: OK clears the stored session the way sign-out does and opens sign-in.
     */
    fun ShowAlertToken(activity: Activity, title: String, message: String) {
        AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok) { dialog, _ ->
                    dialog.dismiss()
                    Preferences.userid = null
                    Preferences.useremail = null
                    Preferences.rememberMe = null
                    val intent = Intent(activity, SignInNewActivity::class.java)
                    // If sign-in is already in the task, the activities above it are closed
                    // instead of stacking a second copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    activity.startActivity(intent)
                    activity.finish()
                }
                .show()
    }

    fun isValidEmail(email: CharSequence?): Boolean {
        // Null or empty text returns false before the matcher runs.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email!!).matches()
    }

    fun isEmpty(text: String?): Boolean = ApplicationHelper.isEmpty(text)

    fun ShowTost(context: Context?, message: String?) = ApplicationHelper.showToast(context, message)

    /**
     * The path is relative to the app's assets folder.
     */
    fun SetCustomFont(path: String, context: Context): Typeface = Typeface.createFromAsset(context.assets, path)

    // The fragments' progress dialog is the same shared one the activities use.
    fun ShowProgressDialog(activity: Activity, message: String) = BaseNewActivity.ShowProgressDialog(activity, message)

    fun hideProgressDialog() = BaseNewActivity.hideProgressDialog()
}
