/*
 * Records one video through a camera fragment library and passes the recorded file's path to
 * VideoDetails_NewActivity. onCreate fetches the user's storage and subscription flags from the
 * server, binds the views, and asks for any missing camera, audio and storage permissions. The
 * camera fragment is attached by addCamera, either directly or from onRequestPermissionsResult
 * once the user answers. The record button toggles recording through getCameraBtnClicked. The
 * fragment's state callbacks update the controls and, depending on video_flag and
 * subscription_flag, post an automatic stop on the shared handler. Once any stop is reported, flag
 * becomes 1, and Back and the delayed tasks check it before trying to stop again.
 */
package com.dorvolor.docucam.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.support.annotation.RequiresPermission
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.dorvolor.docucam.DocucamApplication
import com.github.florent37.camerafragment.CameraFragment
import com.github.florent37.camerafragment.CameraFragmentApi
import com.github.florent37.camerafragment.configuration.Configuration
import com.github.florent37.camerafragment.listeners.CameraFragmentControlsAdapter
import com.github.florent37.camerafragment.listeners.CameraFragmentResultAdapter
import com.github.florent37.camerafragment.listeners.CameraFragmentStateAdapter
import com.github.florent37.camerafragment.listeners.CameraFragmentVideoRecordTextAdapter
import com.github.florent37.camerafragment.widgets.CameraSwitchView
import com.github.florent37.camerafragment.widgets.FlashSwitchView
import com.github.florent37.camerafragment.widgets.RecordButton
import com.dorvolor.docucam.R
import com.dorvolor.docucam.common.Constants
import com.dorvolor.docucam.common.Preferences
import com.dorvolor.docucam.common.Utils

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.StringTokenizer

import org.json.JSONException
import org.json.JSONObject

class CameraScreen_NewActivity : BaseNewActivity(), View.OnClickListener {
    companion object {
        private val TAG = "CameraScreenActivity"
        /**
         * Request code passed to requestPermissions in onCreate. onRequestPermissionsResult does
         * not compare against it.
         */
        private val REQUEST_CAMERA_PERMISSIONS = 931
        /**
         * addCamera registers the fragment under this tag and getCameraFragment looks it up by the
         * same tag, so both must use this value.
         */
        val FRAGMENT_TAG = "camera"
    }

    /**
     * Set to this activity in onCreate. It is the context for every dialog and alert built here.
     */
    private var activity: Activity? = null
    // Posts the delayed stops and removes them again (Back, Next, after a stop)
    private val handler = Handler()

    /**
     * Assigned only in getCameraBtnClicked, so it stays null until the record button is first
     * pressed. Until then, the stop calls in Back and onBackPressed throw, and the exception is
     * caught.
     */
    internal var cameraFragment: CameraFragmentApi? = null

    internal var cameraSwitchView: CameraSwitchView? = null

    internal var flashSwitchView: FlashSwitchView? = null

    internal var btnRecord: RecordButton? = null

    internal var cameraLayout: View? = null

    internal var content: FrameLayout? = null

    /**
     * The fragment writes the running duration here as MM:SS. Next, onRecordStateVideoInProgress
     * and the one-minute check all parse it back.
     */
    private var recordDurationText: TextView? = null
    private var recordSizeText: TextView? = null
    private var ivNext: ImageView? = null
    private var ivBack: ImageView? = null
    private var ivRecording: ImageView? = null
    /**
     * Set once in findView, so every recording made by one instance of this activity gets the same
     * file name: DOCUCAM_VIDEO_ followed by the creation time in yyyyMMdd_HHmmss form.
     */
    private var timeStamp: String? = ""
    private var remaining_storage = 0.0
    /**
     * Filled from the storage response. It stays "" if the network is off, the request fails, or
     * the response carries error.
     */
    private var video_flag: String? = ""
    /**
     * Also stays "" when no storage response is parsed. In that case onStartVideoRecord compares
     * "" against "0", takes the outer else branch, and schedules the 24-hour stop.
     */
    private var subscription_flag: String? = ""
    /**
     * Overwritten by every onVideoRecorded callback and sent as the "onVideo" extra. It is still
     * "" if Next is tapped before any recording has finished.
     */
    private var file_path: String? = ""
    private var status: String? = ""
    /**
     * Becomes 1 in onStopVideoRecord. Nothing in this class sets it back to 0, so it stays 1 for
     * the rest of the activity's life.
     */
    private var flag = 0


    @SuppressLint("LongLogTag")
    override fun onClick(v: View) {
        // Only the four views registered with this listener in findView reach this method.
        when (v.getId()) {

            R.id.flash_switch_view -> {
                // A local: the field keeps only the fragment a recording was started on, which
                // Back stops.
                val cameraFragment = getCameraFragment()
                if (cameraFragment != null) {
                    cameraFragment.toggleFlashMode()
                }
            }

            R.id.front_back_camera_switcher -> {
                val cameraFragment = getCameraFragment()
                if (cameraFragment != null) {
                    cameraFragment.switchCameraTypeFrontBack()
                }
            }
            R.id.ivBack -> {
                // When a stop has already been reported, there is nothing to toggle off, so only
                // the pending timers are dropped.
                if (flag == 1) {
                    handler.removeCallbacksAndMessages(null)
                }else{
                    // If a recording was started and no stop has been seen, the call toggles it off
                    // into a file named "temp" so the camera is released before the discard
                    // dialog. An exception, including a null cameraFragment (nothing recorded), is
                    // only logged.
                    try {
                        cameraFragment!!.takePhotoOrCaptureVideo(object : CameraFragmentResultAdapter() {
                            @SuppressLint("NewApi", "LongLogTag")
                            override fun onVideoRecorded(filePath: String?) {}}, Environment.getExternalStorageDirectory().toString() + "/DocuCam/", "temp")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // Runs on both paths, so no delayed stop can fire while the discard dialog is open
                // or after the screen leaves.
                handler.removeCallbacksAndMessages(null)
                showDialog()
            }
            R.id.ivNext -> {
                // Cancels the pending automatic stop before leaving, so its
                // takePhotoOrCaptureVideo call cannot run while the details screen is in front.
                handler.removeCallbacksAndMessages(null)
                Log.e(TAG, "text Active >>>>>>>>" + recordDurationText!!.getText().toString());
                // Expects at least two colon-separated parts, with a numeric second part. For
                // example, "00:04" gives minite "00" and second_int 4, which shows the
                // minimum-length dialog. "01:02" goes straight to the details screen.
                val startUpTime_interval =
                    StringTokenizer(recordDurationText!!.getText().toString(), ":")
                val minite = startUpTime_interval.nextToken()
                val second = startUpTime_interval.nextToken()
                var second_int = second.toInt()
                Log.e(
                    TAG,
                    "text Active >>>>>>>>" + "minite >>" + minite + "second" + second + "int second" + second_int
                );
                if (minite == "00") {
                    // The five-second minimum is only checked while the minute part is "00"; any
                    // other minute passes.
                    if (second_int < 5) {
                        var dialogBuilder = AlertDialog.Builder(activity)
                        dialogBuilder.setTitle(getString(R.string.app_name))
                        dialogBuilder.setMessage("Required minimum 5 second video")
                        dialogBuilder.setPositiveButton(
                            getString(android.R.string.ok),
                            object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface, id: Int) {
                                    // OK closes this camera screen, so a recording under five
                                    // seconds is never handed to the details screen.
                                    finish()
                                }
                            })
                        var dialog = dialogBuilder.create()
                        dialog.show()
                    } else {
                        // Tags the launch with "CameraScreen" and passes file_path. file_path is
                        // "" if no onVideoRecorded callback has run yet.
                        val intent = Intent(this@CameraScreen_NewActivity, VideoDetails_NewActivity::class.java)
                        intent.putExtra("video_screen", "CameraScreen")
                        intent.putExtra("onVideo", file_path)
                        startActivity(intent)
                    }
                } else {
                    // Minute part other than "00", so the recording is at least a minute long and
                    // opens the details screen without the length check.
                    val intent =
                        Intent(this@CameraScreen_NewActivity, VideoDetails_NewActivity::class.java)
                    intent.putExtra("video_screen", "CameraScreen")
                    intent.putExtra("onVideo", file_path)
                    startActivity(intent)
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera_screen)
        activity = this@CameraScreen_NewActivity
        // The storage request is sent only when a network is available. Otherwise an alert is
        // shown, and video_flag and subscription_flag keep their "" defaults.
        if (Utils.isNetworkAvailable(activity, true, false)) {
            get_storage()
        } else {

            Utils.showAlert(activity!!, getString(R.string.app_name), getString(R.string.network_alert))
        }

        // Must run before the lines below and before addCamera, which dereference the view fields
        // with !!.
        findView()

        // getDrawable(int) on Context needs API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cameraSwitchView!!.setImageDrawable(getDrawable(R.drawable.ic_flipcamera))
        }
        // Below KITKAT the runtime check is skipped and addCamera is called directly.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {

            val permissions = arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            // Only permissions not yet granted are requested. An empty list means everything is
            // already granted.
            val needPermissions = ArrayList<String>()
            for (per in permissions) {
                if (ContextCompat.checkSelfPermission(
                        this,
                        per
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    needPermissions.add(per)
                }
            }
            if (!needPermissions.isEmpty()) {

                ActivityCompat.requestPermissions(
                    this,
                    needPermissions.toTypedArray(),
                    REQUEST_CAMERA_PERMISSIONS
                )

                // Returning here leaves the camera unattached until onRequestPermissionsResult
                // calls addCamera.
                return
            }
        }
        // Reached when all four permissions are already granted, or on releases below KITKAT.
        addCamera()

    }

    private fun get_storage() {
        // POST request carrying the auth headers and the user id. Volley delivers the response or
        // error listener on the main thread, so the listeners may touch views and fields directly.
        val storageRequest = object : StringRequest(Request.Method.POST,
            Constants.GET_STORAGE,
            object : Response.Listener<String> {
                internal var error_msg: String? = null

                override fun onResponse(response: String) {
                    Log.e("!_@@ get storage Resp:>", "" + response)
                    try {
                        val jsonResponse = JSONObject(response)
                        // A missing key makes getBoolean or getString throw a JSONException. It is
                        // caught below and only printed, leaving the flags unchanged.
                        val error = jsonResponse.getBoolean("error")
                        val msg = jsonResponse.getString(Constants.ERROR_MSG)
                        // The message is checked in order. Token not found shows the session
                        // alert. A missing parameter shows the network alert. Otherwise the
                        // returned auth token replaces Preferences.authtoken, which getHeaders
                        // sends on later requests.
                        if (msg.contains(Constants.TOKEN_NOT_FOUND)) {
                            Utils.ShowAlertToken(
                                activity!!,
                                getString(R.string.app_name),
                                Constants.SESSION
                            )
                        } else if (msg.contains(Constants.REQUEST_PARAM_MISSING)) {

                            Utils.showAlert(
                                activity!!,
                                getString(R.string.app_name),
                                getString(R.string.alert_network)
                            )

                        } else {
                            val authtoken = jsonResponse.getString(Constants.AUTHTOKEN)
                            Preferences.authtoken = authtoken

                        }

                        // An error response stops here, after the alert handling, so the data
                        // object is read only on success.
                        if (error) {
                            return
                        }

                        val data = jsonResponse.getJSONObject("data")
                        video_flag = data.getString("video_flag")
                        subscription_flag = data.getString("subscription_flag")

                        // The remaining plan size is read only for subscribed users, where
                        // subscription_flag is "1".
                        if (subscription_flag == "1") {
                            var onPlan = data.getString("remaining_plan_size")
                            Log.e(TAG, "remaining storage" + onPlan)
                            // Only the first space-separated token is parsed, then multiplied by
                            // 1000. For example, "2.5" followed by a space and more text gives
                            // 2500.0.
                            val str = StringTokenizer(onPlan, " ")
                            var remaining = str.nextToken().toDouble()
                            remaining_storage = remaining * 1000
                            Log.e(TAG, "remaining storage" + remaining_storage)
                        }
                        Log.e(TAG, "remaining storage video flag" + video_flag!!)
                        Log.e(TAG, "remaining storage sub flag" + subscription_flag!!)

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            },
            object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError) {
                    Log.e("Errorlist", error.toString())
                }
            }) {

            // Both Preferences values are dereferenced with !!, so a null key or token throws when
            // Volley builds the request.
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                headers[Constants.AUTHKEY] = Preferences.authkey!!
                headers[Constants.AUTHTOKEN] = Preferences.authtoken!!
                Log.e(TAG, "!_@@ Header :" + headers.keys)
                return headers
            }

            // Sent as the form body of the POST. It holds only the user id.
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params[Constants.TXTUSERID] = Preferences.userid!!
                Log.e("!_@@ Params :", "" + params)
                return params
            }

        }
        // Each call clears the queue's cache first, so the storage response
        // is fetched fresh.
        val queue = DocucamApplication.getRequestQueue()
        queue.cache.clear()
        // 60-second timeout, zero retries and a backoff multiplier of 1, so the request is
        // attempted exactly once.
        storageRequest.setRetryPolicy(
            DefaultRetryPolicy(1000 * 60, 0, 1f)
        )
        queue.add(storageRequest)
    }

    /**
     * Shown after Back has tried to stop the recording. Discard returns to the home screen, while
     * Keep only closes the dialog and stays on the camera.
     */
    private fun showDialog() {
        val dialogBuilder = AlertDialog.Builder(activity)
        dialogBuilder.setTitle(getString(R.string.app_name))
        dialogBuilder.setMessage(getString(R.string.alert_discarded_video))
        dialogBuilder.setNegativeButton(getString(R.string.discard), object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                val intent = Intent(activity, Home_NewActivity::class.java)
                // CLEAR_TOP removes any activities above an existing home screen instance in the
                // task, and finish() also closes this one.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
                finish()

            }

        })
        dialogBuilder.setPositiveButton(getString(R.string.keep)) { dialog, _ ->
            dialog.dismiss()
        }
        dialogBuilder.create().show()
    }

    /**
     * One-minute limit notice, shown when the automatic stop for users without a subscription
     * finds the duration at "01". It cannot be cancelled by tapping outside. Ok opens the details
     * screen, and Cancel leaves Next visible on this screen.
     */
    private fun showDialogForFirstTime() {
        val dialogBuilder = AlertDialog.Builder(activity)
        dialogBuilder.setTitle(getString(R.string.app_name))
        dialogBuilder.setMessage(getString(R.string.one_min_restriction))
        dialogBuilder.setCancelable(false)
        dialogBuilder.setPositiveButton("Ok") { _, _ ->
            val intent =
                Intent(this@CameraScreen_NewActivity, VideoDetails_NewActivity::class.java)
            intent.putExtra("video_screen", "CameraScreen")
            // toString() on a null file_path yields the text "null", so the extra is never a null
            // string.
            intent.putExtra("onVideo", file_path.toString())
            startActivity(intent)
        }
        dialogBuilder.setNegativeButton(getString(R.string.cancel)) { dialog, which ->
            dialog.dismiss()

        }
        dialogBuilder.create().show()
    }

    @SuppressLint("LongLogTag", "WrongConstant")
    @RequiresPermission(Manifest.permission.CAMERA)
    fun addCamera() {
        // The layout becomes visible even when the permission check below fails, leaving an empty
        // camera area.
        cameraLayout!!.setVisibility(View.VISIBLE)
        // Checked again at runtime because onRequestPermissionsResult calls this method for any
        // non-empty result, including denials.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        // Builds a video-only fragment on the rear camera.
        val fragment = CameraFragment.newInstance(
            Configuration.Builder().setCamera(100).setCamera(Configuration.CAMERA_FACE_REAR)
                .setMediaAction(Configuration.MEDIA_ACTION_VIDEO).build()
        )
        // commitAllowingStateLoss does not throw if the activity state was already saved, as can
        // happen around the permission callback.
        supportFragmentManager.beginTransaction()
            .replace(R.id.content, fragment, FRAGMENT_TAG)
            .commitAllowingStateLoss()

        if (fragment != null) {
            // The listeners are set on the fragment object right after the commit. They reference
            // the activity's views, so findView must have run first.
            fragment.setStateListener(object : CameraFragmentStateAdapter() {

                override fun onCameraSetupForVideo() {
                    btnRecord!!.displayVideoRecordStateReady()
                    flashSwitchView!!.setVisibility(View.VISIBLE)
                }

                override fun onFlashAuto() {
                    flashSwitchView!!.displayFlashAuto()
                }

                override fun onFlashOff() {
                    flashSwitchView!!.displayFlashOff()
                }

                override fun onFlashOn() {
                    flashSwitchView!!.displayFlashOn()
                }

                override fun onRecordStateVideoReadyForRecord() {
                    btnRecord!!.displayVideoRecordStateReady()
                    Log.e(TAG, ":::>>>onRecordStateVideoReadyForRecord....");

                }

                // The duration is parsed only for the log below. It needs "MM:SS" text, which
                // onResume guarantees with "00:00" on each resume.
                override fun onRecordStateVideoInProgress() {
                    btnRecord!!.displayVideoRecordStateInProgress()
                    val startUpTime_interval =
                        StringTokenizer(recordDurationText!!.getText().toString(), ":")
                    val minite = startUpTime_interval.nextToken()
                    val second = startUpTime_interval.nextToken()
                    val second_int = second.toInt()
                    Log.e(
                        TAG,
                        " :::>>>>>onRecordVideoInProgress: minite: $minite <<>>second: $second"
                    );
                }

                @SuppressLint("LongLogTag")
                override fun onStartVideoRecord(outputFile: File?) {
                    Log.e(TAG, ":::>>>onStartVideoRecord....");
                    recordSizeText!!.setVisibility(View.VISIBLE)
                    // Read only for logging. The branch choice below depends solely on the two
                    // server flags.
                    val onPlan = Preferences.planActive
                    Log.e(TAG, "Plan Active >>>>>>>>" + onPlan);
                    if (subscription_flag == "0") {
                        if (video_flag == "0") {
                            // Without a subscription the recording is stopped after one minute
                            handler.postDelayed(Runnable {
                                ivRecording!!.setVisibility(View.GONE)
                                recordSizeText!!.setVisibility(View.GONE)
                                cameraSwitchView!!.setVisibility(View.VISIBLE)
                                if (flag == 1) {
                                    // Clears what else this screen's handler still holds.
                                    handler.removeCallbacksAndMessages(null)
                                }else{
                                    // Toggles the running recording off. The callback stores the
                                    // path and shows Next, just like a manual stop.
                                    fragment.takePhotoOrCaptureVideo(object : CameraFragmentResultAdapter() {
                                        @SuppressLint("NewApi", "LongLogTag")
                                        override fun onVideoRecorded(filePath: String?) {
                                            file_path = filePath
                                            ivNext!!.setVisibility(View.VISIBLE)
                                            cameraSwitchView!!.setVisibility(View.GONE)
                                            ivRecording!!.setVisibility(View.GONE)
                                            Log.e("onVideoRecorded", filePath!!)

                                        }}, Environment.getExternalStorageDirectory().toString() + "/DocuCam/", "DOCUCAM_VIDEO_" + timeStamp!!)

                                }
                                // Posted one second after the one-minute stop, giving the duration
                                // text time to settle before it is read.
                                handler.postDelayed(Runnable {
                                    // Clears anything still queued before checking the duration,
                                    // so this check runs once.
                                    handler.removeCallbacksAndMessages(null)
                                    val startUpTime_interval =
                                        StringTokenizer(recordDurationText!!.getText().toString(), ":")
                                    val minite = startUpTime_interval.nextToken()
                                    val second = startUpTime_interval.nextToken()
                                    var second_int = second.toInt()
                                    Log.e(
                                        TAG,
                                        " :::>>>>>onStartVideoRecord: minite: " + minite + " <<>>second: " + second
                                    );
                                    // Only a duration whose minute part is "01" shows the
                                    // one-minute dialog. Otherwise the code only reveals Next.
                                    if (minite == "01") {
                                        showDialogForFirstTime()
                                    }
                                    ivNext!!.setVisibility(View.VISIBLE)
                                    cameraSwitchView!!.setVisibility(View.GONE)
                                    ivRecording!!.setVisibility(View.GONE)
                                }, 1000)


                            }, 60000)
                        } else {
                            // In the long-limit branches, the recording icon and size text are
                            // hidden as soon as recording starts, and the camera switch is shown
                            // again.
                            ivRecording!!.setVisibility(View.GONE)
                            recordSizeText!!.setVisibility(View.GONE)
                            cameraSwitchView!!.setVisibility(View.VISIBLE)
                            // 86400000 ms is 24 hours. Back, Next or a manual stop that sets flag
                            // normally clears or skips this task first.
                            handler.postDelayed(Runnable {
                                if (flag == 1) {
                                    handler.removeCallbacksAndMessages(null)
                                }else{
                                    fragment.takePhotoOrCaptureVideo(object : CameraFragmentResultAdapter() {
                                        @SuppressLint("NewApi", "LongLogTag")
                                        override fun onVideoRecorded(filePath: String?) {
                                            file_path = filePath
                                            ivNext!!.setVisibility(View.VISIBLE)
                                            cameraSwitchView!!.setVisibility(View.GONE)
                                            ivRecording!!.setVisibility(View.GONE)
                                            Log.e("onVideoRecorded", filePath!!);

                                        }}, Environment.getExternalStorageDirectory().toString() + "/DocuCam/", "DOCUCAM_VIDEO_" + timeStamp!!)
                                }
                            }, 86400000)
                        }

                    } else {
                        ivRecording!!.setVisibility(View.GONE)
                        recordSizeText!!.setVisibility(View.GONE)
                        cameraSwitchView!!.setVisibility(View.VISIBLE)
                        handler.postDelayed(Runnable {
                            if (flag == 1) {
                                handler.removeCallbacksAndMessages(null)
                            }else{
                                fragment.takePhotoOrCaptureVideo(object : CameraFragmentResultAdapter() {
                                    @SuppressLint("NewApi", "LongLogTag")
                                    override fun onVideoRecorded(filePath: String?) {
                                        file_path = filePath
                                        ivNext!!.setVisibility(View.VISIBLE)
                                        cameraSwitchView!!.setVisibility(View.GONE)
                                        ivRecording!!.setVisibility(View.GONE)
                                        Log.e("onVideoRecorded", filePath!!)

                                    }}, Environment.getExternalStorageDirectory().toString() + "/DocuCam/", "DOCUCAM_VIDEO_" + timeStamp!!)
                            }
                        }, 86400000)

                    }
                }

                override fun onStopVideoRecord() {
                    // From here on, Back, onBackPressed and the delayed tasks stop calling
                    // takePhotoOrCaptureVideo and only clear the handler.
                    flag  = 1
                    ivRecording!!.setVisibility(View.GONE)
                    recordSizeText!!.setVisibility(View.GONE)
                    cameraSwitchView!!.setVisibility(View.VISIBLE)

                    Log.e(TAG, ":::>>>onStopVideoRecord....");
                }

                override fun shouldRotateControls(degrees: Int) {
                    // Rotates the controls to match the device orientation the fragment reports.
                    // Only the switch views, duration text and size text are rotated.
                    ViewCompat.setRotation(cameraSwitchView, degrees.toFloat())
                    ViewCompat.setRotation(flashSwitchView, degrees.toFloat())
                    ViewCompat.setRotation(recordDurationText!!, degrees.toFloat())
                    ViewCompat.setRotation(recordSizeText!!, degrees.toFloat())
                }
            })
            fragment.setControlsListener(object : CameraFragmentControlsAdapter() {
                override fun allowCameraSwitching(allow: Boolean) {
                    // Next is hidden every time the fragment reports this. onVideoRecorded later
                    // shows Next again.
                    cameraSwitchView!!.setVisibility(if (allow) View.VISIBLE else View.GONE)
                    ivNext!!.setVisibility(View.GONE)
                }

                @SuppressLint("LongLogTag")
                override fun allowRecord(allow: Boolean) {
                    // Enables or disables the record button as the fragment reports.
                    btnRecord!!.setEnabled(allow)
                }

                override fun setMediaActionSwitchVisible(visible: Boolean) {}

                // While locked, the switch, record and flash controls ignore taps.
                override fun lockControls() {
                    cameraSwitchView!!.setEnabled(false)
                    btnRecord!!.setEnabled(false)
                    flashSwitchView!!.setEnabled(false)
                }

                override fun unLockControls() {
                    cameraSwitchView!!.setEnabled(true)
                    btnRecord!!.setEnabled(true)
                    flashSwitchView!!.setEnabled(true)
                }
            })
            fragment.setTextListener(object : CameraFragmentVideoRecordTextAdapter() {
                @SuppressLint("LongLogTag")
                override fun setRecordSizeText(size: Long, text: String?) {
                    recordSizeText!!.setText(text)
                }

                override fun setRecordSizeTextVisible(visible: Boolean) {
                    recordSizeText!!.setVisibility(if (visible) View.VISIBLE else View.GONE)
                }

                override fun setRecordDurationText(text: String?) {
                    // This text is the only source of the MM:SS duration parsed elsewhere in this
                    // class.
                    recordDurationText!!.setText(text)
                }

                @SuppressLint("LongLogTag")
                override fun setRecordDurationTextVisible(visible: Boolean) {
                    // Both views are shown on every call, whatever visible says.
                    ivRecording!!.setVisibility(View.VISIBLE)
                    recordDurationText!!.setVisibility(View.VISIBLE)
                }


            })
        }
    }

    @SuppressLint("LongLogTag")
    fun findView() {
        content = findViewById(R.id.content)
        recordDurationText = findViewById(R.id.record_duration_text)
        flashSwitchView = findViewById(R.id.flash_switch_view)
        cameraSwitchView = findViewById(R.id.front_back_camera_switcher)
        btnRecord = findViewById(R.id.btnRecord)
        cameraLayout = findViewById(R.id.cameraLayout)
        recordSizeText = findViewById(R.id.record_size_mb_text)
        ivBack = findViewById(R.id.ivBack)
        ivNext = findViewById(R.id.ivNext)

        ivRecording = findViewById(R.id.ivRecording)
        ivRecording!!.setVisibility(View.GONE)
        ivNext!!.setOnClickListener(this)
        ivBack!!.setOnClickListener(this)
        flashSwitchView!!.setOnClickListener(this)
        cameraSwitchView!!.setOnClickListener(this)
        // Formatted once per activity creation in the device's default locale.
        timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        // Each press on the record button goes to getCameraBtnClicked, which starts or stops a
        // recording.
        btnRecord!!.setRecordButtonListener(object : RecordButton.RecordButtonListener {
            override fun onRecordButtonClicked() {
                getCameraBtnClicked()
            }
        })

    }

    private fun getCameraBtnClicked() {
        // Stored in the field so Back and onBackPressed can stop this same fragment later.
        cameraFragment = getCameraFragment()
        if (cameraFragment != null) {

            // Each call toggles recording: the first press starts a recording, the next stops it.
            // The finished file goes under DocuCam on external storage, named after timeStamp.
            cameraFragment!!.takePhotoOrCaptureVideo(
                object : CameraFragmentResultAdapter() {

                    @SuppressLint("NewApi", "LongLogTag")
                    override fun onVideoRecorded(filePath: String?) {
                        file_path = filePath
                        ivNext!!.setVisibility(View.VISIBLE)
                        cameraSwitchView!!.setVisibility(View.GONE)
                        ivRecording!!.setVisibility(View.GONE)
                        Log.e("onVideoRecorded", filePath);

                    }

                },
                Environment.getExternalStorageDirectory().toString() + "/DocuCam/",
                "DOCUCAM_VIDEO_" + timeStamp!!
            )
        }

    }

    private fun getCameraFragment(): CameraFragmentApi? {
        // null while no fragment with FRAGMENT_TAG is attached (camera permission denied); the
        // call sites check for it.
        return supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) as CameraFragmentApi?
    }

    @SuppressLint("MissingPermission")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Any non-empty result calls addCamera, whatever was granted. addCamera re-checks CAMERA
        // itself. An empty result array, when the request is interrupted, leaves no camera
        // attached.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.size != 0) {
            addCamera()
        }
    }

    override fun onResume() {
        super.onResume()
        // Resets on every resume. For example, after returning from the details screen, tapping
        // Next reads "00:00" and shows the five-second dialog, unless the fragment has written a
        // new duration.
        recordDurationText!!.setText("00:00")
    }

    override fun onBackPressed() {
        // Same stop logic as the on-screen Back button, but the activity closes at once without
        // the discard dialog.
        if (flag == 1) {
            handler.removeCallbacksAndMessages(null)
        }else{
            try {
                cameraFragment!!.takePhotoOrCaptureVideo(object : CameraFragmentResultAdapter() {
                    @SuppressLint("NewApi", "LongLogTag")
                    override fun onVideoRecorded(filePath: String?) {}
                }, Environment.getExternalStorageDirectory().toString() + "/DocuCam/", "temp")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Cleared before finishing, so no delayed stop runs against a closed activity.
        handler.removeCallbacksAndMessages(null)
        finish()
        super.onBackPressed()
    }

}
