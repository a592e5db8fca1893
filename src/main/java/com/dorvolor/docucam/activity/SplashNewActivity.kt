/*
 * Splash screen that waits a fixed delay, makes sure runtime permissions are granted, compares the
 * installed version with one scraped from the store page, and then routes to home, profile setup
 * or sign-in. When no remember-me flag is stored, onCreate also POSTs for an auth key and token,
 * and KeytokenResponseListener saves the reply into Preferences. checkUpdate starts
 * GetLatestVersion, which fetches the version on a background thread and then, on the main thread,
 * either shows the update dialog or calls IntentActivity. IntentActivity is the exit from this
 * screen: it clears the DocuCam folder, picks the next screen from Preferences and finishes this
 * activity.
 */
package com.dorvolor.docucam.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.util.Log

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.dorvolor.docucam.DocucamApplication
import com.dorvolor.docucam.R
import com.dorvolor.docucam.common.ApplicationHelper
import com.dorvolor.docucam.common.Constants
import com.dorvolor.docucam.common.Preferences
import com.dorvolor.docucam.common.Utils

import org.json.JSONObject
import org.jsoup.Jsoup

class SplashNewActivity : BaseNewActivity() {
    /**
     * Assigned in onCreate; the permission checks and keytoken read it with !!, so they must run
     * after that assignment.
     */
    private var activity: Activity? = null
    /**
     * Written on the background thread in doInBackground and read in onPostExecute; it stays null
     * when the scrape fails.
     */
    internal var latestVersion: String? = null
    internal var currentVersion: String? = null
    internal var handler: Handler? = null
    var dialog: Dialog? = null
    /**
     * Tags the permission request so onRequestPermissionsResult reacts only to this request.
     */
    internal val PERMISSION_REQUEST_CODE = 111

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        activity = this
        // The runnable runs on the main thread after SPLASH_TIME_OUT (3500 ms), while keytoken
        // below starts at once, so the two can overlap.
        Handler().postDelayed({
            // Runtime permission checks apply only from Android 6.0 (M); below that, permissions
            // are granted at install, so the flow goes straight to checkUpdate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // && short-circuits, so the first missing permission stops the checks and the
                // request path is taken.
                if (checkCameraPermission() && checkReadExternalStorage() && checkWriteExternalStorage() && checkSystemAlertWindowPermission() && checkRecordAudio()) {
                    Log.e("SplashActivity", ":::>>>if else intent")
                    checkUpdate()
                } else {
                    // In this case checkUpdate is reached later, through
                    // onRequestPermissionsResult.
                    requestPermission()
                }

            } else {
                Log.e("SplashActivity", ":::>>>else intent")
                checkUpdate()

            }

        }, SPLASH_TIME_OUT.toLong())


        // The token request runs only when rememberMe is null, and its reply does not affect the
        // splash navigation.
        if (Preferences.rememberMe == null)
            keytoken()
    }

    private fun checkUpdate() {
        // This must be set before the task starts, because onPostExecute compares it with
        // latestVersion.
        currentVersion = ApplicationHelper.getCurrentVersion(this)
        GetLatestVersion().execute()
    }

    // get appversion from play store
    @SuppressLint("StaticFieldLeak")
    private inner class GetLatestVersion : AsyncTask<String, String, JSONObject>() {

        private var progressDialog: ProgressDialog? = null

        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(
            vararg strings: String?
        ): JSONObject {
            try {
                Log.e("SplashActivity", "::>>>>getCurrentVersion: @Inbackground")
                // Jsoup.connect().get() makes a blocking HTTP fetch and parses the page, which is
                // why it runs in doInBackground.
                val doc = Jsoup.connect(Constants.GET_APP_URL_OF_PLAY_STORE).get()
                // Takes the text of the element at index 6 among those with this class; if fewer
                // exist, the thrown exception is caught and latestVersion stays null.
                latestVersion = doc.getElementsByClass("htlgb")[6].text()

            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Always returns an empty object; onPostExecute uses only the fields set above.
            return JSONObject()
        }

        override fun onPostExecute(jsonObject: JSONObject) {
            Log.e("SplashActivity", "::>>>onPostExecute....jst enter")

            // A null value means the fetch or parse failed, so the user is sent on without a
            // prompt.
            if (latestVersion != null) {
                Log.e("SplashActivity", "::>>>onPostExecute....main if enter")
                // Exact, case-sensitive string match: "1.2" against "1.2.0" counts as different
                // and shows the dialog, and a null currentVersion against a non-null latestVersion
                // is also unequal.
                if (currentVersion.equals(latestVersion, false)) {
                    Log.e("Splashactivity", "::>>>> else to go on")
                    IntentActivity()
                } else {
                    // Showing a dialog on a finishing activity is avoided; navigation goes ahead
                    // instead.
                    if (!isFinishing) {
                        Log.e(
                            "SplashActivity",
                            "if ::>>>>onpostexecute: $latestVersion<<>>>cur: $currentVersion"
                        )
                        Log.e("SplashActivity", "::>>>>getCurrentVersion: @OnPostExecute if sub")
                        showUpdateDialog()
                    } else {
                        IntentActivity()
                        Log.e(
                            "SplashActivity",
                            "else ::>>>>onpostexecute: $latestVersion<<>>>cur: $currentVersion"
                        )
                        Log.e("SplashActivity", "::>>>>getCurrentVersion: @Inbackground else sub")
                    }

                }
            } else {
                super.onPostExecute(jsonObject)
                IntentActivity()
                Log.e(
                    "SplashActivity",
                    "else main::>>>>onpostexecute: $latestVersion<<>>>cur: $currentVersion"
                )
                Log.e("SplashActivity", "::>>>>getCurrentVersion: @OnPost else main")
            }
        }
    }

    /**
     * Update opens the store page without calling IntentActivity, so this screen stays behind it;
     * only Cancel continues into the app.
     */
    private fun showUpdateDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("A New Update is Available")

        builder.setPositiveButton("Update",
            DialogInterface.OnClickListener { di, i ->
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(Constants.GET_APP_URL_OF_PLAY_STORE)
                    )
                )
                di.dismiss()
            })

        builder.setNegativeButton("Cancel",
            DialogInterface.OnClickListener { di, i ->
                IntentActivity()
                Log.e("SplashActivity", "::>>>>getCurrentVersion: @showUpdateDialog")
            })

        // Because the dialog cannot be cancelled, Back and outside touches cannot close it; the
        // user must choose a button.
        builder.setCancelable(false)
        dialog = builder.show()
    }

    /**
     * Routing: rememberMe and userid both set, with setupprofile "1", goes to Home_NewActivity;
     * both set with any other setupprofile goes to SetupProfileActivity; anything else goes to
     * SignInNewActivity.
     */
    private fun IntentActivity() {
        Log.e("SplashActivity", ":::>>>IntentActivity enter")
        var intent: Intent
        try {
            // Failures here, such as missing storage access, are printed and ignored so that
            // navigation still happens.
            ApplicationHelper.deleteFiles(Environment.getExternalStorageDirectory().toString() + "/DocuCam/")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (Preferences.rememberMe!= null) {
            Log.e("SplashActivity", ":::>>>if Preferences.getRememberme()")
            if (Preferences.userid != null) {
                if(Preferences.setupprofile.equals("1")){
                Log.e("SplashActivity", ":::>>>if Preferences.getUserid()")
                intent = Intent(activity, Home_NewActivity::class.java)
                }
                else{
                    intent = Intent(activity, SetupProfileActivity::class.java)
                }

            } else {
                Log.e("SplashActivity", ":::>>>else Preferences.getUserid()")
                intent = Intent(activity, SignInNewActivity::class.java)
            }
        } else {
            Log.e("SplashActivity", ":::>>>else Preferences.getRememberme()")
            intent = Intent(activity, SignInNewActivity::class.java)
        }
        // finish() below removes the splash from the back stack, so Back from the next screen does
        // not return here.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        finish()

    }


    companion object {

        /**
         * Splash delay in milliseconds, used by the postDelayed call in onCreate.
         */
        private var SPLASH_TIME_OUT = 3500
    }


    /**
     * Asks for four permissions in one dialog; the outcome arrives in onRequestPermissionsResult
     * with PERMISSION_REQUEST_CODE.
     */
    private fun requestPermission() {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ),
            PERMISSION_REQUEST_CODE
        )


    }


    private fun checkCameraPermission(): Boolean {

        // Uses activity!!, which throws if this is called before onCreate assigns it.
        val result = ContextCompat.checkSelfPermission(activity!!, Manifest.permission.CAMERA)
        return result == PackageManager.PERMISSION_GRANTED

    }

    private fun checkRecordAudio(): Boolean {
        val result = ContextCompat.checkSelfPermission(activity!!, Manifest.permission.RECORD_AUDIO)
        return result == PackageManager.PERMISSION_GRANTED
    }

    private fun checkReadExternalStorage(): Boolean {
        val result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        return result == PackageManager.PERMISSION_GRANTED
    }

    private fun checkWriteExternalStorage(): Boolean {
        val result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return result == PackageManager.PERMISSION_GRANTED
    }

    private fun checkSystemAlertWindowPermission(): Boolean {
        val result = ContextCompat.checkSelfPermission(this, Manifest.permission.SYSTEM_ALERT_WINDOW)
        return result == PackageManager.PERMISSION_GRANTED
    }

    /**
     * For this request code, checkUpdate runs whether the permissions were granted or denied, so
     * the flow always continues; other codes are ignored.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            PERMISSION_REQUEST_CODE -> {
                if (grantResults.size > 0) {
                    val cameraAccepted = grantResults[0]
                }
                checkUpdate()
            }
        }
    }

    private fun keytoken() {
        // Shown before the request starts; both the success listener and the error listener below
        // hide it.
        ShowProgressDialog(activity!!,getString(R.string.please_wait))
        val postRequest = object : StringRequest(
            Request.Method.POST, Constants.KEYTOKEN,
            KeytokenResponseListener(),
            Response.ErrorListener {
                Log.e("Errorlist", it.toString())
                hideProgressDialog()
                Utils.showAlert(
                    activity!!,
                    getString(R.string.app_name),
                    getString(R.string.alert_network)
                )
            }) {

            // Volley calls this for each attempt, so every send carries the "Key" header.
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                headers["Key"] = "YOUR_API_KEY"
                Log.e("SplashActivity","!_@@ header: "+headers.keys)
                return headers
            }

            // No form parameters are sent; the POST body is empty.
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                return params
            }
        }
        // queue
        val requestQueue = DocucamApplication.getRequestQueue()
        // send time limit
        postRequest.retryPolicy = DefaultRetryPolicy(60000, 0, 1.0f)
        // send
        requestQueue.add(postRequest)

    }


}
