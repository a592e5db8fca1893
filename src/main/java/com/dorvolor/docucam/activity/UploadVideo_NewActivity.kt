/*
 * Lists the device's videos in a three-column grid so the user can pick one to upload, and fetches
 * the user's storage and subscription flags from the server. onCreate starts the storage request
 * when the network is available, then findView binds the views and runs the permission check. That
 * check either asks for runtime permissions or loads the videos through fn_video straight away.
 * The Volley response fills video_flag, subscription_flag and remaining_storage, which onClick
 * reads when the upload button is pressed; because the request is asynchronous, these stay at
 * their initial values until the response is parsed. The result of the permission request switches
 * the screen between the permission panel and the video grid.
 */
package com.dorvolor.docucam.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.dorvolor.docucam.DocucamApplication
import com.dorvolor.docucam.R
import com.dorvolor.docucam.adapter.UploadVideo_NewAdapter
import com.dorvolor.docucam.common.Constants
import com.dorvolor.docucam.common.Preferences
import com.dorvolor.docucam.common.Utils
import com.dorvolor.docucam.model.UploadVideo_NewBean

import java.util.StringTokenizer

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements View.OnClickListener so that a single onClick handles all five clickable views,
 * choosing the action by view id.
 */
class UploadVideo_NewActivity : BaseNewActivity(), View.OnClickListener {
    private val TAG = "UploadVideo"
    private var rvUploadVideo: RecyclerView? = null
    /**
     * Set to this in onCreate before anything else runs; the activity!! calls elsewhere depend on
     * that assignment.
     */
    private var activity: Activity? = null
    internal var recyclerViewLayoutManager: RecyclerView.LayoutManager? = null
    private var ivBack: ImageView? = null
    private var ivDrive: ImageView? = null
    private var ivDrop: ImageView? = null
    private var btnUpload: Button? = null
    internal var uploadVideoAdapter: UploadVideo_NewAdapter? = null
    /**
     * fn_video appends one bean per MediaStore row to this list and never clears it.
     */
    internal var videoList = ArrayList<UploadVideo_NewBean>()
    /**
     * Holds the text value from the response's data object and is compared as a string ("0" or
     * "1"); it stays null until a successful response is parsed.
     */
    private var video_flag: String? = null
    private var subscription_flag: String? = null
    /**
     * Only assigned when subscription_flag is "1". It holds the first space-separated token of
     * remaining_plan_size times 1000.
     */
    private var remaining_storage: Double = 0.0
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    internal val PERMISSION_REQUEST_CODE = 111
    private var btnPermission: Button? = null
    private var llPermission: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_video)
        activity = this
        // When offline, only an alert is shown and the flags stay null, but findView still runs,
        // so local videos can still be listed.
        if (Utils.isNetworkAvailable(activity, true, false)) {
            get_storage()
        } else
            Utils.showAlert(activity!!, getString(R.string.app_name), getString(R.string.network_alert))

        // Has to run after setContentView because it uses findViewById; it also starts the
        // permission check and the video load.
        findView()
    }

    private fun get_storage() {
        // POSTs the user id to GET_STORAGE. The anonymous subclass supplies the auth headers and
        // the form parameters, and the listener parses the JSON reply.
        val postRequest = object : StringRequest(Request.Method.POST, Constants.GET_STORAGE,
                object : Response.Listener<String> {
                    internal var error_msg: String? = null

                    override fun onResponse(response: String) {
                        Log.e("!_@@ get storage Resp:>", "" + response)
                        try {
                            val obj = JSONObject(response)
                            val error = obj.getBoolean("error")
                            // The error message is checked for two known markers first: a missing
                            // token shows the session alert, and a missing parameter shows the
                            // network alert.
                            val error_msg = obj.getString(Constants.ERROR_MSG)
                            // To Handle Error Code
                            if (error_msg.contains(Constants.TOKEN_NOT_FOUND)) {
                                val app_name = getString(R.string.app_name)
                                Utils.ShowAlertToken(activity!!, app_name, Constants.SESSION)
                            } else if (error_msg.contains(Constants.REQUEST_PARAM_MISSING)) {
                                val app_name = getString(R.string.app_name)
                                val alert_network = getString(R.string.alert_network)
                                Utils.showAlert(activity!!, app_name, alert_network)
                            } else {
                                // Any other message means the reply carries a fresh auth token,
                                // which getHeaders sends on the next request.
                                val authttoken = obj.getString(Constants.AUTHTOKEN)
                                Preferences.authtoken = authttoken
                            }
                            // The flags are parsed whenever error is false, whichever alert branch
                            // ran above.
                            if (!error) {
                                val data = obj.getJSONObject("data")
                                video_flag = data.getString("video_flag")
                                subscription_flag = data.getString("subscription_flag")

                                if (subscription_flag == "1") {
                                    val remaining_plan_size = data.getString("remaining_plan_size")
                                    Log.e(TAG, "remaining storage$remaining_plan_size")
                                    // Worked example: a value whose first token is "2.5" gives 2.5
                                    // * 1000 = 2500.0. A non-numeric token would throw
                                    // NumberFormatException, which the JSONException catch does
                                    // not handle.
                                    val st = StringTokenizer(remaining_plan_size, " ")
                                    remaining_storage = st.nextToken().toDouble() * 1000
                                    Log.e(TAG, "remaining storage$remaining_storage")
                                }

                                try {
                                    Log.e(TAG, "remaining storage video flag" + video_flag!!)
                                    Log.e(TAG, "remaining storage sub flag" + subscription_flag!!)
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }
                            }

                        } catch (e: JSONException) {
                            // A malformed body or a missing key ends up here. The flags keep their
                            // earlier values and a generic alert is shown.
                            e.printStackTrace()
                            Utils.showAlert(activity!!, getString(R.string.app_name), getString(R.string.alert_network))
                        }
                    }
                }, Response.ErrorListener { error -> Log.e("Errorlist", error.toString()) }) {
            // The values are read from Preferences when the request is sent; the !! throws if
            // authkey or authtoken is null at that point.
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers[Constants.AUTHKEY] = Preferences.authkey!!
                headers[Constants.AUTHTOKEN] = Preferences.authtoken!!
                Log.e(TAG, "!_@@ Header :" + headers.keys)
                return headers
            }

            // The user id is the only form parameter.
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params[Constants.TXTUSERID] = Preferences.userid!!
                Log.e("!_@@ Params :", "" + params)
                return params
            }
        }
        // The queue's cache is cleared before the request is added.
        val requestQueue = DocucamApplication.getRequestQueue()
        requestQueue.cache.clear()
        // Setting the Retry for the Request
        postRequest.retryPolicy = DefaultRetryPolicy(60000, 0, 1f)
        // With 0 retries and a 60000 ms timeout, one attempt is made before the error listener,
        // which only logs, is called.
        requestQueue.add(postRequest)
    }

    private fun showDialogForFirstTime() {

        // Shown only when both flags are "0". OK passes on to the adapter's intentVideo and Cancel
        // just closes the dialog.
        val mAlertDialog = AlertDialog.Builder(activity)
        mAlertDialog.setTitle(getString(R.string.app_name))
        mAlertDialog.setMessage(getString(R.string.limited_size_restriction))
        mAlertDialog.setPositiveButton("Ok") { di, i -> uploadVideoAdapter!!.intentVideo(video_flag) }
        mAlertDialog.setNegativeButton(getString(R.string.label_cancel)) { dialog, which -> dialog.dismiss() }
        mAlertDialog.create().show()
    }

    private fun checkPermissionForGallery() {
        // Below API 23 permissions are granted at install time, so the code goes straight to
        // fn_video.
        if (Build.VERSION.SDK_INT >= 23) {
            // If any check fails, permissions are requested and the method returns; fn_video then
            // runs from onRequestPermissionsResult once read storage is granted.
            if (!checkCameraPermission() || !checkReadExternalStorage() || !checkWriteExternalStorage() || !checkSystemAlertWindowPermission() || !checkRecordAudio()) {
                requestPermission()

                return
            }
            Log.e(TAG, ":::>>>if else intent")
        }
        fn_video()
    }

    private fun checkCameraPermission(): Boolean {
        val result = ContextCompat.checkSelfPermission(activity!!,
                Manifest.permission.CAMERA)
        return result == PackageManager.PERMISSION_GRANTED
    }

    private fun checkReadExternalStorage(): Boolean {
        val result = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
        return result == PackageManager.PERMISSION_GRANTED
    }

    private fun checkSystemAlertWindowPermission(): Boolean {
        val result = ContextCompat.checkSelfPermission(this,
                Manifest.permission.SYSTEM_ALERT_WINDOW)
        return result == PackageManager.PERMISSION_GRANTED
    }

    private fun checkRecordAudio(): Boolean {
        val result = ContextCompat.checkSelfPermission(activity!!,
                Manifest.permission.RECORD_AUDIO)
        return result == PackageManager.PERMISSION_GRANTED
    }

    private fun checkWriteExternalStorage(): Boolean {
        val result = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return result == PackageManager.PERMISSION_GRANTED
    }


    private fun requestPermission() {
        // The order of this array matters: index 3 is READ_EXTERNAL_STORAGE, the only result that
        // onRequestPermissionsResult reads.
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE), PERMISSION_REQUEST_CODE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            PERMISSION_REQUEST_CODE ->
                if (grantResults.size > 3 && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                    llPermission!!.visibility = View.GONE
                    rvUploadVideo!!.visibility = View.VISIBLE
                    btnPermission!!.visibility = View.GONE
                    btnUpload!!.visibility = View.VISIBLE
                    fn_video()
                } else {
                    // The permission panel and button let the user try again through
                    // checkPermissionForGallery.
                    llPermission!!.visibility = View.VISIBLE
                    rvUploadVideo!!.visibility = View.GONE
                    btnPermission!!.visibility = View.VISIBLE
                    btnUpload!!.visibility = View.GONE
                }
        }
    }

    override fun onBackPressed() {
        // Opens Home_NewActivity explicitly, and super then finishes this activity.
        startActivity(Intent(activity, Home_NewActivity::class.java))
        super.onBackPressed()
    }

    /**
     * Queries external-storage videos, newest DATE_TAKEN first, builds an unselected bean with the
     * file path for each row, then attaches a new adapter over videoList.
     */
    fun fn_video() {
        val uri: Uri
        val cursor: Cursor?
        val column_index_folder_name: Int
        val thum: Int
        uri = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(MediaStore.Video.Thumbnails.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Thumbnails._ID, MediaStore.Video.Media.DATA)

        val sortOrder = MediaStore.Video.VideoColumns.DATE_TAKEN + " DESC"

        cursor = applicationContext.contentResolver
                .query(uri, projection, null, null, sortOrder)
        // The cursor!! throws if the query returns null, and getColumnIndexOrThrow throws if a
        // projected column is missing.
        val column_index = cursor!!.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)
        column_index_folder_name = cursor!!
                .getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)

        val column_index_id = cursor!!.getColumnIndexOrThrow(MediaStore.Video.Thumbnails._ID)
        // Video.Thumbnails.DATA and Video.Media.DATA name the same _data column, so thum equals
        // column_index and str_thumb receives the video path too.
        thum = cursor!!.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)


        while (cursor!!.moveToNext()) {
            val absolutePathOfImage = cursor!!.getString(column_index)
            Log.e("Column", absolutePathOfImage)
            val column_id = cursor.getString(column_index_id)
            Log.e("column_id", column_id)

            val thum_data = cursor.getString(thum)
            Log.e("thum", thum_data)


            // Every item starts unselected; the adapter works on these beans directly.
            val bean = UploadVideo_NewBean()
            // set the data in ArrayList items
            bean.isBoolean_selected = false
            bean.str_path = absolutePathOfImage


            bean.str_thumb = cursor!!.getString(thum)
            videoList.add(bean)
            Log.e(TAG, "::>>>> " + absolutePathOfImage!!)
        }
        // The cursor is closed before the adapter is built, because the adapter only receives the
        // copied list.
        cursor.close()

        // Each call creates a new adapter that replaces the previous one on the RecyclerView.
        uploadVideoAdapter = UploadVideo_NewAdapter(applicationContext, videoList, activity!!)
        rvUploadVideo!!.adapter = uploadVideoAdapter
        uploadVideoAdapter!!.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
    }

    fun findView() {

        rvUploadVideo = findViewById(R.id.rvUploadVideo)
        ivBack = findViewById(R.id.backBtn)
        ivDrive = findViewById(R.id.ivDrive)
        ivDrop = findViewById(R.id.ivDrop)
        btnUpload = findViewById(R.id.btnUpload)
        btnPermission = findViewById(R.id.btnPermission)
        llPermission = findViewById(R.id.llPermission)



        //recyclerview layout manager and adapter
        recyclerViewLayoutManager = GridLayoutManager(applicationContext, 3)
        // A grid of three columns; it must be set before fn_video attaches the adapter.
        rvUploadVideo!!.layoutManager = recyclerViewLayoutManager

        //set onclick listener
        ivBack!!.setOnClickListener(this)
        ivDrive!!.setOnClickListener(this)
        ivDrop!!.setOnClickListener(this)
        btnUpload!!.setOnClickListener(this)
        btnPermission!!.setOnClickListener(this)

        // Called last because it may call fn_video straight away, and that needs rvUploadVideo and
        // its layout manager already set up.
        checkPermissionForGallery()
    }

    override fun onClick(v: View) {
        var intent: Intent? = null
        when (v.id) {
            R.id.backBtn -> {
                intent = Intent(activity, Home_NewActivity::class.java)
                startActivity(intent)
            }
            R.id.ivDrive -> {
                intent = Intent(activity, GoogleDrive::class.java)
                startActivity(intent)
            }
            R.id.ivDrop -> {
                intent = Intent(activity, User_NewActivity::class.java)
                startActivity(intent)
            }
            // Lets the user ask for permissions again after denying them, and loads the videos
            // directly if they are now granted.
            R.id.btnPermission -> checkPermissionForGallery()
            R.id.btnUpload -> {
                // Compared as strings. Only when both flags are "0" does the restriction dialog
                // appear; any other value, including null before the response arrives, goes
                // straight to intentVideo.
                if (subscription_flag == "0" && video_flag == "0") {
                    showDialogForFirstTime()
                } else {
                    // Needs fn_video to have created the adapter first; until then
                    // uploadVideoAdapter is null and the !! throws.
                    uploadVideoAdapter!!.intentVideo(video_flag)
                }
            }
        }
    }
}
