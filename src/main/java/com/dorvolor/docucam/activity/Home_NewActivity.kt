/*
 * Shows a home menu of four tappable layouts and sends each tap to a screen: profile, upload, own
 * videos or the camera. Taps reach onClick because findView registers this activity as the
 * listener for each layout, so findView must run after setContentView in onCreate. On Android M
 * and later, the camera route first checks the camera, storage, audio and overlay permissions. If
 * any of them is missing, it asks for the runtime ones, and the camera screen is opened from
 * onRequestPermissionsResult instead. Pressing back sends the user to the launcher's home screen
 * rather than finishing this screen.
 */
package com.dorvolor.docucam.activity

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v4.app.ActivityCompat
import android.support.v4.app.NotificationCompat
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.View
import android.widget.LinearLayout

import com.dorvolor.docucam.R

class Home_NewActivity : BaseNewActivity(), View.OnClickListener {
    private val TAG = "Home_NewActivity"
    /**
     * Request code that ties the dialog raised by requestPermission to its answer in
     * onRequestPermissionsResult; answers carrying any other code are ignored there.
     */
    internal val PERMISSION_REQUEST_CODE = 111
    private var llRecordVideo: LinearLayout? = null
    private var llMyProfile: LinearLayout? = null
    private var llUploadVideo: LinearLayout? = null
    private var llMyVideos: LinearLayout? = null
    /**
     * Set to this in onCreate and used as the Context for intents and for some permission checks,
     * so those !! calls throw if they run before onCreate.
     */
    private var activity: Activity? = null
    private var mNotifyManager: NotificationManager? = null
    private var build: NotificationCompat.Builder? = null
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        activity = this
        // Must come after setContentView, because findView looks the layouts up in the inflated
        // view tree and its !! calls throw if any id is missing.
        findView()
    }

    @RequiresApi(Build.VERSION_CODES.M)
    fun findView() {
        llRecordVideo = findViewById(R.id.llRecordVideo)
        llMyProfile = findViewById(R.id.llMyProfile)
        llUploadVideo = findViewById(R.id.llUploadVideo)
        llMyVideos = findViewById(R.id.llMyVideos)

        llUploadVideo!!.setOnClickListener(this)
        llRecordVideo!!.setOnClickListener(this)
        llMyProfile!!.setOnClickListener(this)
        llMyVideos!!.setOnClickListener(this)

    }


    override fun onClick(v: View) {
        var intent: Intent
        when (v.id) {
            R.id.llRecordVideo -> {

                // Below M, permissions are granted at install time, so the camera screen is opened
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    // A single failed check, for example audio denied while the camera is granted,
                    // opens the permission dialog instead of the camera.
                    if (!checkCameraPermission() || !checkReadExternalStorage() || !checkWriteExternalStorage() || !checkSystemAlertWindowPermission() || !checkRecordAudio()) {
                        requestPermission()
                    } else {
                        Log.e(TAG, ":::>>>if else intent")
                        intenttocamerascreen()
                    }
                else
                    intenttocamerascreen()

            }
            R.id.llMyProfile -> {
                intent = Intent(activity, Profile_NewActivity::class.java)
                startActivity(intent)
            }
            R.id.llUploadVideo -> {
                intent = Intent(activity, UploadVideo_NewActivity::class.java)
                startActivity(intent)
            }
            R.id.llMyVideos -> {
                intent = Intent(activity, MyVideo_NewActivity::class.java)
                startActivity(intent)
            }
        }
    }

    private fun checkSystemAlertWindowPermission(): Boolean {
        val result = ContextCompat.checkSelfPermission(this, Manifest.permission.SYSTEM_ALERT_WINDOW)
        return result == PackageManager.PERMISSION_GRANTED
    }


    private fun checkCameraPermission(): Boolean {
        val result = ContextCompat.checkSelfPermission(activity!!, Manifest.permission.CAMERA)
        return result == PackageManager.PERMISSION_GRANTED
    }

    private fun checkReadExternalStorage(): Boolean {
        val result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        return result == PackageManager.PERMISSION_GRANTED
    }

    private fun checkRecordAudio(): Boolean {
        val result = ContextCompat.checkSelfPermission(activity!!, Manifest.permission.RECORD_AUDIO)
        return result == PackageManager.PERMISSION_GRANTED
    }

    private fun checkWriteExternalStorage(): Boolean {
        val result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return result == PackageManager.PERMISSION_GRANTED
    }

    private fun intenttocamerascreen() {
        // Checks the camera permission again, so a call made while the camera is denied starts
        // nothing.
        if (checkCameraPermission()) {
            val intent = Intent(activity, CameraScreen_NewActivity::class.java)
            this.intent = intent
            startActivity(intent)
        }
    }

    /**
     * The camera screen opens from onRequestPermissionsResult only when all four are granted.
     */
    private fun requestPermission() {
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE), PERMISSION_REQUEST_CODE)
    }

    /**
     * If the dialog is interrupted, grantResults is empty; the size check then fails and the
     * camera screen does not open.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Recording needs every permission asked for in requestPermission (camera, audio, storage).
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.size > 3 && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            intenttocamerascreen()
        }
    }

    override fun onBackPressed() {
        // Starts the launcher's home screen in a new task without calling super, so this activity
        // is not finished as a default back press would do.
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_HOME)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)

    }

}
